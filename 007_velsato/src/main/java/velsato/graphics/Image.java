package velsato.graphics;

/**
 * An image that places itself by an anchor point when drawn with
 * {@link XGraphics#drawImage(Object, int, int, int)}.
 */
public interface Image {

	/**
	 * Draws the image onto the graphics so that its anchor point (a combination of the
	 * XGraphics ANCHOR_ values) lies at (x, y).
	 */
	public void draw(XGraphics g, int x, int y, int anchor);
}
