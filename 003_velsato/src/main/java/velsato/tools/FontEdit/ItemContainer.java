package velsato.tools.FontEdit;

import java.util.List;

/**
 * Holds a list of items.
 */
public final class ItemContainer
{
	/**
	 * The list is public and untyped, so any element type can be stored.
	 */
	public List items;
}
