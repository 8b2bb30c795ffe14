package velsato.tools.PictureEdit;

/**
 * Marker interface for exportable items.
 *
 */
public interface Exportable {
}
