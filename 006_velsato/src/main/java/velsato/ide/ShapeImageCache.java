package velsato.ide;

import velsato.util.drawing.shapes.AbstractShape;
import velsato.util.drawing.shapes.Text;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Cached rendering of one shape; it is reused only while matches() holds for position, angle, kind
 * and the shape's text or href.
 */
public final class ShapeImageCache {

	public int kind;
	public Image image;
	public String text;
	public float originX;
	public float originY;
	public float angle;
	public ImageData imageData;

	/**
	 * Floats are compared with approxEquals, so tiny rounding differences still count as a hit.
	 */
	public final boolean matches(float originX, float originY, float angle, int kind, AbstractShape shape) {
		if (!FloatEquality.approxEquals(this.originX, originX))
			return false;
		if (!FloatEquality.approxEquals(this.originY, originY))
			return false;
		if (this.kind != kind)
			return false;
		if (!FloatEquality.approxEquals(this.angle, angle))
			return false;
		// The text field holds the Text string or the Image href; two nulls match each other.
		if (shape instanceof Text) {
			Text text = (Text) shape;
			if (text.text != null && this.text == null)
				return false;
			if (text.text == null && this.text != null)
				return false;
			if (text.text != null && this.text != null && !text.text.equals(this.text))
				return false;
		}
		else if (shape instanceof velsato.util.drawing.shapes.Image) {
			velsato.util.drawing.shapes.Image image = (velsato.util.drawing.shapes.Image) shape;
			if (image.href != null && this.text == null)
				return false;
			if (image.href == null && this.text != null)
				return false;
			if (image.href != null && this.text != null && !image.href.equals(this.text))
				return false;
		}
		return true;
	}

	/**
	 * A second call does nothing, because image is set to null after disposing.
	 */
	public final void dispose() {
    	if (image != null && !image.isDisposed()) {
	    	image.dispose();
	    	image = null;
		}
	}

}
