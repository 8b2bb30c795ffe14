package velsato.tools.PictureEdit;

/**
 * Bounding rectangle with associated label.
 */
public final class LabeledBounds extends LayoutBox {

/**
 * Float edge coordinates; nothing here enforces that left is below right or top below bottom.
 */
public float left;

public float top;

public float right;

public float bottom;

public String label;

}
