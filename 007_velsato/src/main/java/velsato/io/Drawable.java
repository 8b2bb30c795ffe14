package velsato.io;

/**
 * An object that draws itself onto a {@link Graphics}; it can be passed to drawImage.
 */
public interface Drawable {

	/**
	 * Draws the object with its top-left corner at (x, y).
	 */
	public void draw(Graphics g, int x, int y);

	/**
	 * Draws the part of the object that starts at (xoff, yoff) and is width x height large,
	 * with that part's top-left corner at (x, y). A width or height of -1 means the whole object.
	 */
	public void draw(Graphics g, int x, int y, int width, int height, int xoff, int yoff);
}
