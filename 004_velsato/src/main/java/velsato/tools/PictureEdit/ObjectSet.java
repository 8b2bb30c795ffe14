package velsato.tools.PictureEdit;

/**
 * <code>Restriction</code> implementation where only explicitly listed
 * values are accepted.
 * 
 */
public final class ObjectSet extends ObjectCollection {
}
