/*
 * Pairs one AbstractShape, set in the constructor, with public fields for its last size, rotated
 * size, colours, string, original and scaled image data and a used flag; last sizes start at -1.
 */
package velsato.util.display.swt;

import velsato.util.drawing.shapes.AbstractShape;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;

public class DrawingMeta {

	public DrawingMeta(AbstractShape shape) {
		this.shape = shape;
	}

	public AbstractShape shape;

	// last values

	public float lastWidth = -1;
	public float lastHeight = -1;
	public float rotatedWidth;
	public float rotatedHeight;
	public Color lastFGColor;
	public Color lastBGColor;
	public String lastString = "";
	public ImageData imageData;
	public ImageData scaledImageData;

	public boolean used;
	
}
