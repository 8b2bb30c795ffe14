package velsato.io;

/**
 * The drawing functions every graphics device offers: the monochrome {@link Display} and the
 * graphics of velsato.graphics (XDisplay, BufferGraphics), which add colours, shapes and clipping.
 */
public interface Graphics {

	/** Sets the color used for drawing. */
	public void setColor(int color);

	/** Sets the color used for the background. */
	public void setBackground(int color);

	/** Sets the draw mode (overwrite, and, or, xor; flag 4 draws with the background color). */
	public void setDrawMode(int mode);

	/** @return the current draw mode. */
	public int getDrawMode();

	/** Draws an unfilled rectangle. */
	public void drawRect(int x, int y, int width, int height);

	/** Draws a filled rectangle in the current color. */
	public void fillRect(int x, int y, int width, int height);

	/** Fills a rectangle with the background color. */
	public void clearRect(int x, int y, int width, int height);

	/**
	 * Draws an image: a Resource, a bitmap as String array, a String or a {@link Drawable}.
	 */
	public void drawImage(Object drawable, int x, int y);

	/**
	 * Draws the part of an image that starts at (xoff, yoff) and is width x height large.
	 */
	public void drawImage(Object drawable, int x, int y, int width, int height, int xoff, int yoff);

	/** Sets the pixel at the given position in the current color. */
	public void setPixel(int x, int y);

	/** @return the color of the pixel at the given position. */
	public int getPixel(int x, int y);

	/** Draws a line in the current color. */
	public void drawLine(int x1, int y1, int x2, int y2);

	/** Sets the font, a font resource name, or SYSTEMFONT for the built-in font. */
	public void setFont(Object font);

	/** Draws a character. @return the width drawn */
	public int drawChar(char c, int x, int y);

	/** Draws a text. @return the width drawn */
	public int drawString(String s, int x, int y);

	/** Draws the part of a text that starts at (xoff, yoff) and is width x height large. @return the width drawn */
	public int drawString(String s, int x, int y, int width, int height, int xoff, int yoff);

	/** @return the width the text takes in the current font. */
	public int getTextWidth(String s);

	/** @return the height of the current font. */
	public int getFontHeight();

	/** Scrolls the contents by the given distances. */
	public void scroll(int x, int y);
}
