/*
 * A ValueFilter subtype that declares no members of its own.
 */
package velsato.tools.PictureEdit;

public interface Restriction extends ValueFilter {
}
