package velsato.tools.PictureEdit;

/**
 * Base interface of all objects that are part of the design.
 *
 */
public interface DesignElement extends ItemSource {
}
