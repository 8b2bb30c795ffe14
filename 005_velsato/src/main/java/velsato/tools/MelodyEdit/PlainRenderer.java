/*
 * Final ItemList subtype that adds no members, so it cannot be extended further.
 */
package velsato.tools.MelodyEdit;

public final class PlainRenderer extends ItemList {
}
