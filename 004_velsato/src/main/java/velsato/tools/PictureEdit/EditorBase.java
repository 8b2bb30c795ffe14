/*
 * An abstract ResourceContext subtype that adds no members of its own.
 */
package velsato.tools.PictureEdit;

public abstract class EditorBase extends ResourceContext
{
}
