/*
 * Its constructor takes a string and a list and stores neither.
 */
package velsato.tools.PictureEdit;

import java.util.List;

public final class LibraryGroup
{
	public LibraryGroup(final String t, final List large)
	{
	}
}
