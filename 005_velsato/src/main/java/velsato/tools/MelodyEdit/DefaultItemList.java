package velsato.tools.MelodyEdit;

/**
 * The default {@link ItemList}.
 */
public final class DefaultItemList extends ItemList
{
}
