package velsato.io;

/**
 * A graphics device of the device API: the monochrome {@link Display} and the graphics of
 * velsato.graphics (XDisplay, BufferGraphics), which add colours, shapes and clipping.
 */
public interface Graphics {

	/** @return the color of the pixel at the given position. */
	public int getPixel(int x, int y);
}
