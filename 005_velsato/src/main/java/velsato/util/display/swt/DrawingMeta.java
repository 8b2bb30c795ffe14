package velsato.util.display.swt;

import velsato.tools.MelodyEdit.AbstractShape;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;

/**
 * This class enables to store some metainformations about shapes to be
 * drawn to an image.
 */
public class DrawingMeta {

	/** The logical shape object which is to be drawn. */
	public AbstractShape shape;

	/**
	 * These start at -1 rather than 0, so an unset size can be told apart from a real zero size.
	 */
	public float lastWidth = -1;
	public float lastHeight = -1;

	public float rotatedWidth;
	public float rotatedHeight;

	public Color lastFGColor;
	public Color lastBGColor;

	/**
	 * This starts empty rather than null, so calling equals on it can never throw.
	 */
	public String lastString = "";

	/** The image, into which the shape has already been drawn. */
	public ImageData imageData;
	public ImageData scaledImageData;

	/** The flag of whether the image has been used for drawing during last the
	 * drawing operation. */
	public boolean used;

	/**
	 * Constructor
	 * @param shape The shape, whose drawing data are to be managed.
	 */
	public DrawingMeta( AbstractShape shape ) {
		this.shape = shape;
	}
}
