package velsato.tools.MelodyEdit;

/**
 * This class describes a rectangle shape.
 */
public final class FloatRect extends AbstractShape {

    /**
     * The start point of the rectangle.
     */
    public float x;

    /**
     * The width this rectangle.
     */
    public float width;

    /**
     * The start point of the rectangle.
     */
    public float y;

    /**
     * The height this rectangle.
     */
    public float height;
    
    /**
     * The text of this rectangle.
     */
    public String text;
}
