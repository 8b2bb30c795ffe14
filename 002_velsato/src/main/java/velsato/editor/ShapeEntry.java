package velsato.editor;

import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Text;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * A ShapeEntry represents a shape with an associated SWT Image and ImageData.
 * <p>
 */
public final class ShapeEntry
{
    /**
     * The cached SWT Image to draw, or null if not created yet.
     */
    public Image image;

    /**
     * The ImageData used to create the Image.
     */
    public ImageData imageData;

    /**
     * The rotation angle for this entry
     */
    public float rotation;

    /**
     * The layer for this entry
     */
    public int layer;

    /**
     * The text or image reference of this entry
     */
    public String href;

    /**
     * The origin of the entry, x value
     */
    public float originX;

    /**
     * The origin of the entry, y value
     */
    public float originY;

    /**
     * Check whether our header matches the values in the request.
     * 
     * @param x
     * @param y
     * @param rotation
     * @param layer
     * @param shape
     * @return true if actual entry
     */
	public final boolean matches(float x, float y, float rotation, int layer,
			AbstractShape shape)
	{
		// Position and rotation are compared approximately, while layer must match exactly.
		if (!FloatUtil.approxEquals(this.originX, x))
			return false;

		if (!FloatUtil.approxEquals(this.originY, y))
			return false;

		if (this.layer != layer)
			return false;

		if (!FloatUtil.approxEquals(this.rotation, rotation))
			return false;

		// check the extra actual parameters
		if (shape instanceof Text)
		{
			Text text;

			text = (Text) shape;

			// A null reference matches only a null href; null against non-null never matches.
			if ( ((text.text != null) && (href == null)) || ((text.text == null) && (href != null)))
				return false;

			if (text.text != null && href != null)
			{
				if (!text.text.equals(this.href))
					return false;
			}
		}
		else if (shape instanceof velsato.util.drawing.shapes.Image)
		{
			// Images are compared by href the same way as text. Any other shape type matches on
			// position, layer and rotation alone.
			velsato.util.drawing.shapes.Image image;

			image = (velsato.util.drawing.shapes.Image) shape;
			
			if (((image.href != null) && (href == null)) || ((image.href == null) && (href != null)))
				return false;

			if (image.href != null && href != null)
			{
				if (!image.href.equals(this.href))
					return false;
			}			
		}

		return true;
	}

    /**
     * Dispose the image if not already done.
     */
    public final void dispose()
    {
        // The isDisposed check makes repeated calls harmless. Nulling the field marks the cached
        // image for recreation.
        if (this.image != null && !this.image.isDisposed())
        {
            this.image.dispose();
            this.image = null;
        }
    }
}
