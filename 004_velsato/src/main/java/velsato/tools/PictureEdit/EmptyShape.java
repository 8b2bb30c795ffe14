/*
 * LayoutBox subtype that declares no members of its own.
 */
package velsato.tools.PictureEdit;

public final class EmptyShape extends LayoutBox
{
	
}
