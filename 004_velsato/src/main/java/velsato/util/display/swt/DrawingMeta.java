package velsato.util.display.swt;

import velsato.tools.PictureEdit.LayoutBox;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;

/**
 * The DrawingMeta assigns the matching SWT items to a shape.
 */
public class DrawingMeta {

	/**
	 * The assigned shape.
	 */
	public LayoutBox shape;

	/**
	 * The old width.
	 */
	public float lastWidth = -1;

	/**
	 * The old height.
	 */
	public float lastHeight = -1;

	/**
	 * The rotated width.
	 */
	public float rotatedWidth;

	/**
	 * The rotated height.
	 */
	public float rotatedHeight;

	/**
	 * The old foreground color.
	 */
	public Color lastFGColor;

	/**
	 * The old background color.
	 */
	public Color lastBGColor;

	/**
	 * The old contained string.
	 */
	public String lastString = "";

	/**
	 * The image data of the assigned image.
	 */
	public ImageData imageData;

	/**
	 * The scaled image data.
	 */
	public ImageData scaledImageData;

	public boolean used;

	/**
	 * Instantiates an DrawingMeta.
	 * 
	 * @param shape
	 *            the assigned shape
	 */
	public DrawingMeta(LayoutBox shape) {
		// Only the shape is set here. lastWidth and lastHeight start at -1, so the first
		// comparison with any non-negative size differs.
		this.shape = shape;
	}
}
