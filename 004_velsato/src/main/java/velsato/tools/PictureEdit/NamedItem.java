/*
 * Holds a single public name that lookups compare against.
 */
package velsato.tools.PictureEdit;

public final class NamedItem
{
	public String name;
}
