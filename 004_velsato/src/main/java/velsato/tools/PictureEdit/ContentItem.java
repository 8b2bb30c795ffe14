package velsato.tools.PictureEdit;

/**
 * Marker interface for content items.
 *
 */
public interface ContentItem {
}
