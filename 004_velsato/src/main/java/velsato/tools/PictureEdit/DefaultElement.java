/*
 * Empty final subclass that inherits ObjectCollection's behaviour unchanged.
 */
package velsato.tools.PictureEdit;

public final class DefaultElement extends ObjectCollection
{
}
