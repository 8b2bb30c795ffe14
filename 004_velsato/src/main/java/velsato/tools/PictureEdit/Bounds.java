/*
 * Holds a rectangle as four float edge coordinates: left, top, right and bottom.
 */
package velsato.tools.PictureEdit;

/**
 * Bounding rectangle.
 */
public final class Bounds extends LayoutBox {

public float left;

public float top;

public float right;

public float bottom;

}
