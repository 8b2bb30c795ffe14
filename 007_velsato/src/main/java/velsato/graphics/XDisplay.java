package velsato.graphics;

import java.util.Hashtable;

import velsato.io.Drawable;
import velsato.io.Resource;
import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.arch.jcvm.component.displaybuffer.AbstractDisplayBuffer;
import velsato.ise.framework.font.Font;
import velsato.ise.framework.font.FontFactory;
import velsato.ise.framework.font.Letter;
import velsato.ise.framework.font.SystemFont;
import velsato.ise.framework.font.UnsupportedFormatException;
import velsato.ise.framework.logger.LogUtil;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class XDisplay implements XGraphics {
	private static Log log = LogFactory.getLog(XDisplay.class);

	// Logger and used resource bundle
	private static Logger logger = LoggerFactory.createLogger("API");
	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.api");

	// The DRAWMODEMASK is used to allow additional flags for the drawchar
	private static final int DRAWMODEMASK = 0x07;

	// Fonts and fontcache
	private static final Font STANDARDFONT = new SystemFont();
	/**
	 * Passing this to setFont selects the built-in system font.
	 */
	public static final Object SYSTEMFONT = null;

	// Various color and draw settings
	private int m_backgroundColor = 0xFF000000;
	private int m_foregroundColor = 0XFFFFFFFF;
	private int m_drawMode = 0x00000000; // Overwrite
	private Font m_font = STANDARDFONT;
	/**
	 * Shared by all instances and keyed by resource name. Hashtable locks each call, but the
	 * lookup followed by the put in setFont is not one atomic step.
	 */
	private static Hashtable<String, Font> m_fontCache = new Hashtable<String, Font>();

	// Clipping
	private int m_clipHeight = 0;
	private int m_clipWidth = 0;
	private int m_clipX = 0;
	private int m_clipY = 0;

	// Stroke mode
	private int m_strokeMode;

	// Translation
	private int m_translateX = 0;
	private int m_translateY = 0;

	// The display buffer
	private AbstractDisplayBuffer m_displayBuffer;

	// internal class for polygon drawing
	private final class Edge {
		/**
		 * Lifecycle of an edge in fillPolygon: waiting above the scanline, being stepped, or past
		 * its lower end.
		 */
		public static final int NOT_PAINTED = 0;
		public static final int ACTIVE = 1;
		public static final int FINISHED = 2;

		/**
		 * y_top is the first scanline; delta_y is the number of scanlines, excluding the lower
		 * end. delta_x is the x step per scanline, and x_int starts half a step in so that it
		 * samples the middle of the row.
		 */
		public int y_top;
		public double x_int;
		public int delta_y;
		public double delta_x;
		public int status = NOT_PAINTED;
	}

	// Standard constructor
	public XDisplay() {
		// The display buffer is fetched by this class name, and the initial clip covers the whole
		// buffer.
		log.info("new XDisplay");
		// Get DisplayBuffer from ModelEntityMapper
		m_displayBuffer = (AbstractDisplayBuffer) APIMapper.getInstance().getModelEntity("velsato.graphics.XDisplay");

		// Set boundaries to whole device
		m_clipX = 0;
		m_clipY = 0;
		m_clipWidth = m_displayBuffer.getWidth();
		m_clipHeight = m_displayBuffer.getHeight();

		// Set modes
		m_drawMode = 0; // Overwrite
		m_strokeMode = 0;
	}

	/**
	 * Copies clip, translation, modes and colours only. The font starts at its default, and the
	 * display buffer is looked up again rather than taken from the source.
	 */
	private XDisplay(XDisplay display) {
		this.m_translateX = display.m_translateX;
		this.m_translateY = display.m_translateY;
		this.m_clipX = display.m_clipX;
		this.m_clipY = display.m_clipY;
		this.m_clipWidth = display.m_clipWidth;
		this.m_clipHeight = display.m_clipHeight;

		this.m_drawMode = display.m_drawMode;
		this.m_strokeMode = display.m_strokeMode;
		this.m_foregroundColor = display.m_foregroundColor;
		this.m_backgroundColor = display.m_backgroundColor;
		// Get DisplayBuffer from ModelEntityMapper
		m_displayBuffer = (AbstractDisplayBuffer) APIMapper.getInstance().getModelEntity("velsato.graphics.XDisplay");
	}

	// Basic methods

	public void clearDisplay() {
		// Writes straight to the buffer, bypassing clip, translation and draw mode.
		log.info("");
		for (int x = 0; x < m_displayBuffer.getWidth(); x++) {
			for (int y = 0; y < m_displayBuffer.getHeight(); y++) {
				m_displayBuffer.drawPixel(x, y, m_backgroundColor);
			}
		}
	}

	/**
	 * Clears a rectangular area with the background color
	 * 
	 * @param x
	 *            the x coordinate of the upper left corner
	 * @param y
	 *            the y coordinate of the upper left corner
	 * @param width
	 *            the width of the rectangular area
	 * @param height
	 *            the height of the rectangular area
	 */
	public void clearRect(int x, int y, int width, int height) {
		// Unlike clearDisplay this goes through drawPixel, so clip, translation and draw mode all
		// apply.
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
		for (int xi = 0; xi < width; xi++) {
			for (int yi = 0; yi < height; yi++) {
				drawPixel(x + xi, y + yi, m_backgroundColor, m_foregroundColor, m_drawMode);
			}
		}
	}

	/**
	 * Limits the valid drawing area via a border rectangle
	 * 
	 * @param nx
	 *            X coordinate of the mew border rectangle
	 * @param ny
	 *            Y coordinate of the new border rectangle
	 * @param nw
	 *            Width of the new border rectangle
	 * @param nh
	 *            Height of the new border rectangle
	 * 
	 */
	public boolean clipRect(int nx, int ny, int nw, int nh) {
		log.debug("nx: " + nx + ", ny:" + ny + ", nw: " + nw + ", nh: " + nh + " > return: ");

		int cx1;
		int cy1;
		int cx2;
		int cy2;

		// A zero or negative size empties the clip. Once the clip is empty, later calls return
		// false without changing it.
		if ((nw <= 0) || (nh <= 0)) {
			m_clipWidth = 0;
			m_clipHeight = 0;
			return false;
		}
		if ((m_clipWidth == 0) || (m_clipHeight == 0)) {
			return false;
		}

		// The result is the intersection, with right and bottom edges exclusive. Clip (0, 0, 128,
		// 64) with (100, 50, 50, 50) gives (100, 50, 28, 14).
		cx1 = (m_clipX > nx) ? m_clipX : nx;
		cy1 = (m_clipY > ny) ? m_clipY : ny;
		cx2 = m_clipX + m_clipWidth;
		if (cx2 > nx + nw) {
			cx2 = nx + nw;
		}
		cy2 = m_clipY + m_clipHeight;
		if (cy2 > ny + nh) {
			cy2 = ny + nh;
		}

		if ((cx1 >= cx2) || (cy1 >= cy2)) {
			m_clipWidth = 0;
			m_clipHeight = 0;
			return false;
		}

		m_clipX = cx1;
		m_clipY = cy1;
		m_clipWidth = cx2 - cx1;
		m_clipHeight = cy2 - cy1;

		return true;

	}

	/**
	 * Creates a cloned instance of this object with the same clip region,
	 * modes and colors, drawing to the same display buffer.
	 * 
	 * @return an clone instance of this object
	 */
	public synchronized XGraphics cloneXGraphics() {
		XGraphics graphics = new XDisplay(this);
		log.debug("return: " + graphics);
		return graphics;
	}

	/**
	 * Returns the 32 bit code point at the given index of the String
	 * 
	 * @param str
	 *            the String
	 * @param index
	 *            the index to get the codePoint from
	 * @return the 32 bit codePoint
	 * @throws IndexOutOfBoundsException
	 *             if the index argument is negative or not less than the length
	 *             of this string
	 */
	private int codePointAt(String str, int index) {
		int length = str.length();
		if (index < 0 || index >= length) {
			throw new StringIndexOutOfBoundsException(index);
		}
		char[] charArray = str.toCharArray();
		char codepoint = charArray[index++];

		// A high surrogate followed by a low surrogate is combined into one code point. For 0xD83D
		// 0xDE00 this gives (0x3D << 10) + 0x200 + 0x10000 = 0x1F600. A lone surrogate is returned
		// unchanged.
		if ((codepoint >= 0xD800) && (codepoint <= 0xDBFF) && (index < length)) {
			char c1 = charArray[index];
			if ((c1 >= 0xDC00) && (c1 <= 0xDFFF)) {
				return ((codepoint - 0xD800) << 10) + (c1 - 0xDC00) + 0x10000;
			}
		}
		return codepoint;
	}

	/**
	 * Copying an area of the display is not supported; the call is only
	 * logged.
	 * 
	 * @param x
	 *            the left of the area in pixels
	 * @param y
	 *            the top of the area in pixels
	 * @param width
	 *            the width of the area in pixels
	 * @param height
	 *            the height of the area in pixels
	 * @param dx
	 *            the horizontal distance to copy the area
	 * @param dy
	 *            the vertical distance to copy the area
	 */
	public void copyArea(int x, int y, int width, int height, int dx, int dy) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", dx: " + dx + ", dy: " + dy);
	}

	/**
	 * Copies the area (x, y, width, height) of the source onto this display with its top-left
	 * corner at (xDest, yDest), pixel by pixel in the current draw mode and clip. The area is read
	 * whole before it is drawn, so source and destination may overlap on the same display.
	 * 
	 * @param source
	 *            the graphics to copy from
	 * @param x
	 *            the left of the area in pixels
	 * @param y
	 *            the top of the area in pixels
	 * @param width
	 *            the width of the area in pixels
	 * @param height
	 *            the height of the area in pixels
	 * @param xDest
	 *            the left of the destination in pixels
	 * @param yDest
	 *            the top of the destination in pixels
	 */
	public synchronized void copyFrom(XGraphics source, int x, int y, int width, int height, int xDest, int yDest) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", xDest: " + xDest + ", yDest: "
				+ yDest);
		if (width <= 0 || height <= 0) {
			return;
		}
		int[] pixels = new int[width * height];
		for (int yi = 0; yi < height; yi++) {
			for (int xi = 0; xi < width; xi++) {
				pixels[xi + yi * width] = source.getPixel(x + xi, y + yi);
			}
		}
		for (int yi = 0; yi < height; yi++) {
			for (int xi = 0; xi < width; xi++) {
				drawPixel(xDest + xi, yDest + yi, pixels[xi + yi * width], m_backgroundColor, m_drawMode);
			}
		}
	}

	/**
	 * Draws an outlined arc using the current color
	 * 
	 * @param x
	 *            the x coordinate of the upper-left corner of the arc to be
	 *            drawn
	 * @param y
	 *            the y coordinate of the upper-left corner of the arc to be
	 *            drawn
	 * @param width
	 *            the width of the arc to be drawn
	 * @param height
	 *            the height of the arc to be drawn
	 * @param startAngle
	 *            the beginning angle
	 * @param arcAngle
	 *            the angular extent of the arc
	 */
	public synchronized void drawArc(int x, int y, int width, int height, int startangle, int arcangle) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", startangle: " + startangle
				+ ", arcangle: " + arcangle);
		int pxdiff;
		double cx;
		double cy;
		int xp;
		int yp;
		int xp2;
		int yp2;
		int dx;
		int dy;
		int i;

		double hheight;
		double hwidth;
		double currentangle;
		double angle;

		if (Math.abs(arcangle) >= 360) {
			drawOval(x, y, width, height);
			return;
		}
		// If nothing to redraw, do nothing
		if (width == 0 || height == 0 || arcangle == 0) {
			return;
		}
		if (arcangle < 0) {
			startangle += arcangle;
			arcangle = -arcangle;
		}

		if (width < 0) {
			x += width;
			width = -width;
		}
		if (height < 0) {
			y += height;
			height = -height;
		}

		hheight = (double) height / 2;
		hwidth = (double) width / 2;

		// The 0.5 rounds the truncating int casts below to the nearest pixel.
		cx = hwidth + x + 0.5;
		cy = hheight + y + 0.5;

		angle = (Math.PI / 180);
		currentangle = startangle * angle;

		pxdiff = 5; // minimum distance between connected edge points
		xp = (int) (Math.cos(currentangle) * hwidth + cx);
		// Screen y grows downwards, so increasing angles run clockwise on the display.
		yp = (int) (Math.sin(currentangle) * hheight + cy);

		// Angles advance one degree per step. A chord is drawn only once the Manhattan distance
		// from the last drawn point reaches pxdiff.
		for (i = 1; i < arcangle; i++) {
			currentangle += angle;
			xp2 = (int) (Math.cos(currentangle) * hwidth + cx);
			yp2 = (int) (Math.sin(currentangle) * hheight + cy);

			dx = Math.abs(xp2 - xp);
			dy = Math.abs(yp2 - yp);
			if ((dx + dy) >= pxdiff) {
				drawLine(xp, yp, xp2, yp2);
				xp = xp2;
				yp = yp2;
			}
		}
		// The final chord to the end angle is always drawn, even when shorter than pxdiff, so the
		// arc reaches its end.
		currentangle += angle;
		xp2 = (int) (Math.cos(currentangle) * hwidth + cx);
		yp2 = (int) (Math.sin(currentangle) * hheight + cy);
		drawLine(xp, yp, xp2, yp2);
	}

	private void drawBufferedImage(BufferedImage image, int x, int y) {
		ImageData data = image.getImageData();
		for (int yi = 0; yi < data.height; yi++) {
			for (int xi = 0; xi < data.width; xi++) {
				int color = data.getPixel(xi, yi);
				drawPixel(x + xi, y + yi, color, m_backgroundColor, m_drawMode);
			}
		}
	}

	/**
	 * Draws a single char using the current font on the display
	 * 
	 * @param c
	 *            character to be printed
	 * @param x
	 *            x cooridnate of the drawing
	 * @param y
	 *            y coordinate of the drawing
	 * @return number of pixels drawn in x direction (width of the char)
	 */
	public int drawChar(char c, int x, int y) {
		// The returned width includes the one-pixel spacing column.
		int width = drawString(String.valueOf(c), x, y, -1, -1, 0, 0);
		log.debug("c: " + c + ", x: " + x + ", y: " + y + " > return: " + width);
		return width;
	}

	public int drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
		int width = getTextWidth(new String(new char[] { c }));
		log.debug("c: " + c + ", x: " + x + ", y: " + y + ", anchor: " + anchor + " > return: " + width);
		return width;
	}

	/**
	 * Draw an image object in the specified position. The whole object is
	 * drawn at the specified position.
	 * 
	 * @param drawable
	 *            the Drawable Object. Typically Resource or Image, but possibly
	 *            other objects which implement the Drawable interface
	 * @param x
	 *            x coordinate of the drawing
	 * @param y
	 *            y coordinate of the drawing
	 */
	public synchronized void drawImage(Object drawable, int x, int y) {
		log.debug("drawable: " + drawable + ", x: " + x + ", y: " + y);
		drawImage(drawable, x, y, -1, -1, 0, 0);
	}

	public synchronized void drawImage(Object drawable, int x, int y, int anchor) {
		log.debug("drawable: " + drawable + ", x: " + x + ", y: " + y + ", anchor: " + anchor);
		if (drawable == null) {
			return;
		} else if (drawable instanceof Resource || drawable instanceof BufferedImage) {
			return;
		} else if (drawable instanceof Image) {
			Image img = (Image) drawable;
			img.draw(this, x, y, anchor);
		} else if (drawable instanceof Drawable) {
			Drawable d = (Drawable) drawable;
			d.draw(this, x, y);
		}
	}

	public synchronized void drawImage(Object drawable, int x, int y, int width, int height, int xoff, int yoff) {
		log.debug("drawable: " + drawable + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height
				+ ", xoff: " + xoff + ", yoff: " + yoff);
		if (width == 0 || height == 0) {
			return;
		}
		// A null drawable fills the box with the foreground colour. Any type not listed must
		// implement Drawable, or the cast throws ClassCastException.
		if (drawable == null) {
			fillRect(x, y, width, height);
		} else if (drawable instanceof Resource) {
			drawResource((Resource) drawable, x, y, width, height, xoff, yoff);
		} else if (drawable instanceof String[]) {
			drawUTF8String((String[]) drawable, x, y, width, height, xoff, yoff);
		} else if (drawable instanceof String) {
			drawString((String) drawable, x, y, width, height, xoff, yoff);
		} else if (drawable instanceof BufferedImage) {
			drawBufferedImage((BufferedImage) drawable, x + xoff, y + yoff);
		} else {
			((Drawable) drawable).draw(this, x, y, width, height, xoff, yoff);
		}
	}

	/**
	 * Rewinds the resource after a failed draw, so that the next draw finds the header again.
	 * A failure here is dropped, since the failed draw is already reported.
	 */
	private static void rewind(Resource resource) {
		try {
			resource.seek(0, true);
		} catch (Exception e) {
		}
	}

	/**
	 * Draws a 1-bit JCIF image, which stores each column's pixels as vertical bytes of 8 rows. A
	 * set bit is drawn in the foreground colour and a clear bit in the background colour. The clip
	 * is narrowed to the target box for the duration and restored afterwards.
	 */
	private synchronized void drawJCIF1(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		log.debug("resource: " + resource);
		int xi;
		int yi;
		int rows;
		byte[] data;
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;
		int new_height;
		int new_width;

		try {
			new_width = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			new_height = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			if (height < 0) {
				height = new_height;
			}
			if (width < 0) {
				width = new_width;
			}
			// The target box is intersected with the current clip. An empty result makes every
			// later drawPixel return at once.
			clipRect(x, y, width, height);
			translate(-xoff, -yoff);
			// The number of 8-pixel bands is rounded up. A height of 10 gives 2 bands, so the data
			// is new_width * 2 bytes.
			if ((new_height % 8) == 0) {
				rows = new_height / 8;
			} else {
				rows = (new_height / 8) + 1;
			}
			data = new byte[new_width * rows];
			resource.read(data, 0, data.length);
			resource.seek(0, true);

			for (yi = 0; yi < new_height; yi++) {
				for (xi = 0; xi < new_width; xi++) {
					if (xi < xoff || yi < yoff || (xi - xoff) >= width || (yi - yoff) >= height) {
						continue;
					}
					// Pixel (xi, yi) is bit yi % 8 of byte xi + new_width * (yi / 8). For example,
					// yi = 10 on an image 20 wide is bit 2 of byte xi + 20.
					if ((data[xi + new_width * (yi / 8)] & 1 << (yi % 8)) != 0) {
						drawPixel(xi + x, yi + y, m_foregroundColor, m_backgroundColor, m_drawMode);
					} else if ((m_drawMode & 8) == 0) {
						drawPixel(xi + x, yi + y, m_backgroundColor, m_foregroundColor, m_drawMode);
					}
				}
			}
		} catch (Exception exc) {
			String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
			logger.warn(message);
			rewind(resource);
		}
		// The translation is undone before the clip is restored, because translate() also shifts
		// the clip. In the other order the restored clip would end up offset by -xoff.
		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	private synchronized void drawJCIF4(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		log.debug("resource: " + resource);
		byte[] imagedata;
		byte[] pixels;
		int new_height;
		int new_width;
		int c;
		int red;
		int blue;
		int green;
		int mode;
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;

		try {
			new_width = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			new_height = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			if (height < 0) {
				height = new_height;
			}
			if (width < 0) {
				width = new_width;
			}
			log.debug("width: " + width + ", height: " + height);
			clipRect(x, y, width, height);
			translate(-xoff, -yoff);

			// Get background color
			int colorIndex = resource.read();
			// Only the low nibble of this byte is used, as the palette index that is never drawn.
			log.debug("colorIndex: " + colorIndex);
			// Transparency color
			int backgroundIndex = colorIndex & 0x0F;

			// Get mode
			mode = resource.read();
			// Mode bit 0x01 selects run-length data, 0x02 means no palette follows, and 0x08 marks
			// transparency.
			log.debug("mode: " + mode);
			// Interpret mode
			boolean compressed = (mode & 0x01) == 0x01;
			boolean noPalette = (mode & 0x02) == 0x02;
			boolean transparent = (mode & 0x08) == 0x08;

			log.debug("compressed: " + compressed + ", noPalette: " + noPalette + ", transparent: " + transparent);

			// Get Palette
			RGB[] rgbs = new RGB[16];
			// The palette is 16 RGB triples, 48 bytes in all. Without it, every rgbs entry stays
			// null.
			int palettebytes = 0;
			if (!noPalette) {
				for (c = 0; c < 3 * 16; c += 3) {
					red = resource.read();
					green = resource.read();
					blue = resource.read();
					rgbs[c / 3] = new RGB(red, green, blue);
				}
				palettebytes = 48;
				log.debug("palette loaded");
			}
			PaletteData palette = new PaletteData(rgbs);

			if (compressed) {
				// The header is 14 bytes: magic, version and bit depth read by drawResource, then
				// width, height, colour index and mode read here. With a palette present, the data
				// is length() - 62 bytes.
				imagedata = new byte[resource.length() - palettebytes - 14];
				resource.read(imagedata, 0, imagedata.length);
				ImageData data = new ImageData(new_width, new_height, 4, palette);
				int yi = 0;
				int xi = 0;
				for (c = 0; c < imagedata.length; c++) {
					// Most significant nibble contains count
					int count = (imagedata[c] >> 4) & 0xF;
					// But 0 is interpreted as 16
					if (count == 0) {
						// A run byte 0x3A means 3 pixels of index 0xA. A count nibble of 0 means
						// 16 pixels, so no run is ever empty.
						count = 16;
					}
					// least significant nibble contains color index
					int d = imagedata[c] & 0x0F;
					for (int k = 0; k < count; k++) {
						data.setPixel(xi, yi, d);
						xi++;
					}
					// The wrap to the next row is checked only after the whole run, so a run must
					// end at or before the row end. The loop stops once the last row is complete,
					// even if data bytes remain.
					if (xi >= new_width) {
						xi = 0;
						yi++;
						if (yi > (new_height - 1)) {
							break;
						}
					}
				}
				for (int xj = 0; xj < new_width; xj++) {
					for (int yj = 0; yj < new_height; yj++) {
						int pixel = data.getPixel(xj, yj);
						// Pixels equal to the transparent index are skipped whatever the mode bits
						// say. Foreground and background are both passed as the same colour, so
						// draw-mode flag 4 changes nothing.
						if (pixel != backgroundIndex) {
							RGB rgb = palette.getRGB(pixel);
							int color = 0xFF000000 + (rgb.red << 16) + (rgb.green << 8) + rgb.blue;
							drawPixel(x + xj, y + yj, color, color, m_drawMode);
						}
					}
				}
			} else {
				log.debug("uncompressed");
				pixels = new byte[resource.length() - palettebytes - 14];
				resource.read(pixels, 0, pixels.length);
				log.debug("process");
				ImageData imagedata1 = new ImageData(new_width, new_height, 4, palette);
				int xi = 0;
				int yi = 0;
				for (c = 0; c < pixels.length; c++) {
					// Each byte holds two pixels, high nibble first. With an odd width the row's
					// last byte carries one pixel, so a width of 5 takes 3 bytes per row.
					int pixelpair = pixels[c];
					int pixel1 = (pixelpair >> 4) & 0xF;
					int pixel2 = pixelpair & 0xF;
					imagedata1.setPixel(xi, yi, pixel1);
					xi++;
					if (xi < new_width) {
						imagedata1.setPixel(xi, yi, pixel2);
						xi++;
					}
					if (xi >= new_width) {
						xi = 0;
						yi++;
						if (yi > (new_height - 1)) {
							break;
						}
					}
				}
				for (int xj = 0; xj < new_width; xj++) {
					for (int yj = 0; yj < new_height; yj++) {
						int pixel = imagedata1.getPixel(xj, yj);
						if (pixel != backgroundIndex) {
							RGB rgb = palette.getRGB(pixel);
							int color = 0xFF000000 + (rgb.red << 16) + (rgb.green << 8) + rgb.blue;
							drawPixel(x + xj, y + yj, color, color, m_drawMode);
						}
					}
				}
			}
			// rewind file
			resource.seek(0, true);

		} catch (Exception exc) {
			String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
			logger.warn(message);
			rewind(resource);
		}
		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	/**
	 * Draws an 256 colors image at the given position
	 * 
	 * @param resource
	 * @param x
	 * @param y
	 */
	private synchronized void drawJCIF8(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		// Draws an 8-bit JCIF image: a palette of up to 256 ARGB entries followed by
		// run-length-coded palette indices.
		log.debug("resource: " + resource);
		int new_width;
		int new_height;
		int alpha;
		int red;
		int green;
		int blue;
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;

		try {
			new_width = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			new_height = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			if (height < 0) {
				height = new_height;
			}
			if (width < 0) {
				width = new_width;
			}
			clipRect(x, y, width, height);
			translate(-xoff, -yoff);

			// Get Palette
			int paletteLength = resource.read() + 1;
			// skip three header bytes
			resource.read();
			// The palette count byte is stored minus one, so 0 means 1 entry and 255 means 256.
			resource.read();
			resource.read();
			int[] rgbs = new int[paletteLength];
			for (int c = 0; c < paletteLength; c++) {
				alpha = resource.read();
				red = resource.read();
				green = resource.read();
				blue = resource.read();
				// Entries are read in the order alpha, red, green, blue and packed as 0xAARRGGBB.
				rgbs[c] = (alpha << 24) + (red << 16) + (green << 8) + blue;
			}
			int pixelcount = 0;
			int colorindex = 0;
			int index = 0;
			// The running index is turned into a position as index % new_width and index /
			// new_width. The loop ends once the pixels drawn reach width * height, and a run is
			// never cut short at that point.
			for (int sum = 0; sum < (new_width * new_height); sum += pixelcount) {
				pixelcount = resource.read();
				if (pixelcount < 0) {
					break;
				}
				// A count byte above 127 starts a literal run of count - 127 indices (1 to 128),
				// so 0x82 is followed by 3 index bytes.
				if (pixelcount > 127) { // no encoding
					pixelcount -= 127;
					for (int i = 0; i < pixelcount; i++) {
						colorindex = resource.read();
						drawPixelPSARGB(x + (index % new_width), y + (index / new_width), rgbs[colorindex],
								rgbs[colorindex], m_drawMode);
						index++;
					}
				} else { // encoding active
					// A count byte of 127 or less repeats the next index count + 1 times (1 to
					// 128), so 0x05 gives 6 pixels.
					pixelcount++;
					colorindex = resource.read();
					for (int i = 0; i < pixelcount; i++) {
						drawPixelPSARGB(x + (index % new_width), y + (index / new_width), rgbs[colorindex],
								rgbs[colorindex], m_drawMode);
						index++;
					}
				}
			}

			// rewind file
			resource.seek(0, true);

		} catch (Exception exc) {
			String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
			logger.warn(message);
			rewind(resource);
		}

		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	/**
	 * Draws an 65536 colors image at the given pixel offset
	 * 
	 * @param resource
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param xoff
	 * @param yoff
	 */
	protected synchronized void drawJCIF16(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		// Draws a 16-bit JCIF image, two bytes per pixel and row by row, with no compression.
		int new_width;
		int new_height;
		int alphapixel;
		int pixel;
		int r;
		int g;
		int b;
		int color;
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;

		try {
			new_width = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			new_height = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			if (height < 0) {
				height = new_height;
			}
			if (width < 0) {
				width = new_width;
			}
			clipRect(x, y, width, height);
			translate(-xoff, -yoff);

			for (int dy = 0; dy < new_height; dy++) {
				for (int dx = 0; dx < new_width; dx++) {
					alphapixel = resource.read() << 8;
					pixel = alphapixel | resource.read();
					// The alpha is the whole first byte. That same byte also supplies the red bits
					// and the top two green bits.
					int a = (alphapixel >> 8);
					// Each 5-bit channel is widened to 8 bits by repeating its top 3 bits in the
					// low bits. A red field of 0x1F gives 0xF8 | 0x07 = 0xFF.
					r = ((pixel & 0x7C00) >> 7) | ((pixel & 0x7000) >> 12);
					// Green occupies bits 5 to 9. Shifting right by 2 puts it in bits 3 to 7, and
					// shifting right by 7 copies its top three bits into bits 0 to 2.
					g = ((pixel & 0x03E0) >> 2) | ((pixel & 0x03E0) >> 7);
					// Blue is bits 0 to 4. A pixel value of 0x7FFF gives r = g = b = 0xFF.
					b = ((pixel & 0x001F) << 3) | ((pixel & 0x001F) >> 2);
					color = (a << 24) | (r << 16) | (g << 8) | b;

					drawPixelPSARGB(x + dx, y + dy, color, color, m_drawMode);
				}
			}

			// rewind file
			resource.seek(0, true);

		} catch (Exception exc) {
			String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
			logger.warn(message);
			rewind(resource);
		}
		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	/**
	 * Draws an 16777216 colors image at the given pixel offset
	 * 
	 * @param resource
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param xoff
	 * @param yoff
	 */
	protected synchronized void drawJCIF24(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		// Draws a 24-bit JCIF image as RGB triples, always fully opaque.
		int new_width;
		int new_height;
		int r;
		int g;
		int b;
		int color;
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;

		try {
			new_width = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			new_height = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			if (height < 0) {
				height = new_height;
			}
			if (width < 0) {
				width = new_width;
			}
			clipRect(x, y, width, height);
			translate(-xoff, -yoff);

			for (int dy = 0; dy < new_height; dy++) {
				for (int dx = 0; dx < new_width; dx++) {
					r = resource.read();
					g = resource.read();
					b = resource.read();
					color = 0xFF000000 | (r << 16) | (g << 8) | b;

					drawPixelPSARGB(x + dx, y + dy, color, color, m_drawMode);
				}
			}

			// rewind file
			resource.seek(0, true);

		} catch (Exception exc) {
			String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
			logger.warn(message);
			rewind(resource);
		}
		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	/**
	 * Draws an 16777216 colors image at the given position with alpha channel
	 * 
	 * @param resource
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param xoff
	 * @param yoff
	 */
	protected synchronized void drawJCIF32(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		// Draws a 32-bit JCIF image as ARGB quads, passing alpha through to drawPixelPSARGB.
		int new_width;
		int new_height;
		int r;
		int g;
		int b;
		int a;
		int color;
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;

		try {
			new_width = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			new_height = (resource.read() & 0xFF) << 8 | (resource.read() & 0xFF);
			if (height < 0) {
				height = new_height;
			}
			if (width < 0) {
				width = new_width;
			}
			clipRect(x, y, width, height);
			translate(-xoff, -yoff);

			for (int dy = 0; dy < new_height; dy++) {
				for (int dx = 0; dx < new_width; dx++) {
					a = resource.read();
					r = resource.read();
					g = resource.read();
					b = resource.read();
					color = (a << 24) | (r << 16) | (g << 8) | b;

					drawPixelPSARGB(x + dx, y + dy, color, color, m_drawMode);
				}
			}

			// rewind file
			resource.seek(0, true);

		} catch (Exception exc) {
			String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
			logger.warn(message);
			rewind(resource);
		}
		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	/**
	 * Draws an Image stored in JPG format at the given position
	 * 
	 * @param resource
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param xoff
	 * @param yoff
	 */
	private synchronized void drawJPG(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
		log.debug("resource: " + resource);
		int oldclipx = m_clipX;
		int oldclipy = m_clipY;
		int oldclipWidth = m_clipWidth;
		int oldclipHeight = m_clipHeight;

		// Decoding is left to SWT ImageData. A width or height that is negative or larger than the
		// image is clamped to the image size.
		ImageData imageData = new ImageData(resource.getStream());

		if (height < 0 | height > imageData.height) {
			height = imageData.height;
		}
		if (width < 0 | width > imageData.width) {
			width = imageData.width;
		}
		clipRect(x, y, width, height);
		translate(-xoff, -yoff);

		for (int yi = 0; yi < imageData.height; yi++) {
			for (int xi = 0; xi < imageData.width; xi++) {
				int pixel = imageData.getPixel(xi, yi);
				RGB rgb = imageData.palette.getRGB(pixel);
				int color = 0xFF000000 + (rgb.red << 16) + (rgb.green << 8) + rgb.blue;
				// JPG pixels always overwrite, ignoring m_drawMode and its flags.
				drawPixel(x + xi, y + yi, color, color, 0);
			}
		}

		translate(xoff, yoff);
		setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
	}

	/**
	 * Draws a line from arbitrary point 1 to arbitrary point 2 in the selected
	 * color
	 * 
	 * @param x1
	 *            x coordinate of the first extremity of the line
	 * @param y1
	 *            y coordinate of the first extremity of the line
	 * @param x2
	 *            x coordinate of the second extremity of the line
	 * @param y2
	 *            y coordinate of the second extremity of the line
	 */
	public void drawLine(int x1, int y1, int x2, int y2) {
		// Bresenham line with both end points included. A dx < 0 is handled by swapping the
		// points, and the remaining four cases cover the octants.
		log.debug("x1: " + x1 + ", y1: " + y1 + ", x2: " + x2 + ", y2: " + y2);

		int dx = x2 - x1;
		int dy = y2 - y1;

		int x = x1;
		int y = y1;

		if (dx < 0) {
			// swap points so dx >= 0
			this.drawLine(x2, y2, x1, y1);
		} else {
			/* dx>=0 */
			if (dy >= 0) {
				if (dx >= dy) {
					/* less than 45 degrees line */
					/* left to right and mostly horizontal */

					int c1 = dy + dy;
					// The error term is scaled by 2. For dx = 4 and dy = 2, c1 = 4, the error
					// starts at 0 and c2 = -4, so y steps on every second x.
					int error = c1 - dx;
					int c2 = error - dx;

					while (x <= x2) {
						drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
						x++;
						if (error < 0) {
							error += c1;
						} else {
							y++;
							error += c2;
						}
					}
				} else {
					/* greater than 45 degrees line */
					/* left to right and mostly vertical */

					int c1 = dx + dx;
					int error = c1 - dy;
					int c2 = error - dy;

					while (y <= y2) {
						drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
						y++;
						if (error < 0) {
							error += c1;
						} else {
							x++;
							error += c2;
						}
					}
				}
			} else {
				if (dx >= Math.abs(dy)) {
					/* less than 45 degrees line */
					/* left to right and mostly horizontal */

					int c1 = -dy - dy;
					int error = c1 - dx;
					int c2 = error - dx;

					while (x <= x2) {
						drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
						x++;
						if (error < 0) {
							error += c1;
						} else {
							y--;
							error += c2;
						}
					}
				} else {
					/* greater than 45 degrees line */
					/* left to right and mostly vertical */

					int c1 = dx + dx;
					// With dy negative, the error terms add dy instead of subtracting, and y
					// counts down to y2.
					int error = c1 + dy;
					int c2 = error + dy;

					while (y >= y2) {
						drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
						y--;
						if (error < 0) {
							error += c1;
						} else {
							x++;
							error += c2;
						}
					}
				}
			}
		}
	}

	/**
	 * Draws an outlined oval in the given rectangular area
	 * 
	 * @param x
	 *            the x coordinate of the upper-left corner of the rectangular
	 *            area in which the oval is to be drawn
	 * 
	 * @param y
	 *            the y coordinate of the upper-left corner of the rectangular
	 *            area in which the oval is to be drawn
	 * 
	 * @param width
	 *            the width of the rectangular area in which the oval is to be
	 *            drawn
	 * 
	 * @param height
	 *            the height of the rectangular area in which the oval is to be
	 *            drawn
	 * 
	 */
	public void drawOval(int x, int y, int width, int height) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
		drawOvalSegments(x, y, width, height, width, height);
	}

	/**
	 * draws a line using the current color from left x, y to the right x+width,
	 * y.
	 * 
	 * @param x
	 * @param y
	 * @param w
	 */
	private void drawLineHorizontal(int x, int y, int w) {
		if (w == 0) {
			/* horizontal line of length 0 -> 1 pixel */
			setPixel(x, y);
		}

		/* do the actual drawing here */
		else if ((isClipRectEmpty() == false)
				&&

				/* line within clip rect */
				(y >= m_clipY) && (y < m_clipY + m_clipHeight)
		) {
			/* limit the line to the clip rect */
			int sx = Math.max(x, m_clipX);
			// w pixels from x to x + w - 1 are drawn, cut to the clip. A width of 0 still sets one
			// pixel through setPixel.
			int ex = Math.min(x + w, m_clipX + m_clipWidth) - 1;

			if (ex >= sx) {
				drawLine(sx, y, ex, y);
			}
		}
	}

	/**
	 * draws a line using the current color from upper x, y to the lower x,
	 * y+height.
	 * 
	 * @param x
	 * @param y
	 * @param h
	 */
	private void drawLineVertical(int x, int y, int h) {
		if (h == 0) {
			/* vertical line of length 0 -> 1 pixel */
			setPixel(x, y);
		}

		/* do the actual drawing here */
		else if ((isClipRectEmpty() == false)

				/* line within clip rect */
				&& (x >= m_clipX) && (x < m_clipX + m_clipWidth)
		) {

			/* limit the line to the clip rect */
			int sy = Math.max(y, m_clipY);
			// h pixels from y to y + h - 1 are drawn, cut to the clip. A height of 0 still sets
			// one pixel.
			int ey = Math.min(y + h, m_clipY + m_clipHeight) - 1;

			if (ey >= sy) {
				drawLine(x, sy, x, ey);
			}
		}
	}

	/**
	 * draws segments of an oval
	 * 
	 * @param cx
	 *            int x
	 * @param cy
	 *            int y
	 * @param cwidth
	 *            int
	 * @param cheight
	 *            int
	 * @param arcwidth
	 *            int
	 * @param archeight
	 *            int
	 */
	private void drawOvalSegments(int cx, int cy, int cwidth, int cheight, int arcwidth, int archeight) {
		// Midpoint ellipse algorithm with radii a = arcwidth and b = archeight, clamped to half
		// the box. x counts the inset from the left and right box edges, y the offset from the top
		// and bottom edges, and each point is mirrored into all four corners.
		int a;
		int b;
		int asqr;
		int bsqr;
		int x;
		int y;
		int x2;
		int y2;
		int xslope;
		int yslope;
		int fmid;

		if (cwidth == 0 || cheight == 0) {
			return;
		}

		if (cwidth < 0) {
			cx = cx + cwidth;
			cwidth = -cwidth;
		}
		if (cheight < 0) {
			cy = cy + cheight;
			cheight = -cheight;
		}

		if (cwidth == 1) {
			drawLineVertical(cx, cy, cheight);
			return;
		} else if (cheight == 1) {
			drawLineHorizontal(cx, cy, cwidth);
			return;
		}

		/* adjust arcwidth and/or archeight */
		if ((arcwidth * 2) > cwidth) {
			// For drawOval the radii equal the full size, so they always clamp. A width of 10
			// gives a = 5.
			arcwidth = cwidth >> 1;
		}

		if ((archeight * 2) > cheight) {
			archeight = cheight >> 1;
		}

		// x2 and y2 are the last pixel column and row inside the box, both inclusive.
		x2 = cx + cwidth - 1;
		y2 = cy + cheight - 1;

		a = arcwidth;
		b = archeight;
		asqr = a * a;
		bsqr = b * b;

		xslope = (bsqr * a) << 1;
		yslope = 0;

		fmid = (asqr - (xslope >> 1) + (bsqr >> 2));

		/* First half of slope, along x direction */
		x = 0;
		y = b;

		// The first region steps y while the slope is steeper than 45 degrees; the second region
		// below steps x.
		while (xslope > yslope) {
			setPixel(cx + x, cy + y);
			setPixel(cx + x, y2 - y);
			setPixel(x2 - x, cy + y);
			setPixel(x2 - x, y2 - y);

			y = y - 1;

			yslope = yslope + (asqr << 1);

			if (fmid >= 0) {
				x = x + 1;

				xslope = xslope - (bsqr << 1);
				fmid = fmid - xslope;
			}
			fmid = fmid + yslope + asqr;
		}

		/* Second half of slope, along y direction */
		fmid = fmid + ((bsqr - asqr) >> 1) + ((bsqr - asqr) >> 2) - ((yslope + xslope) >> 1);

		// The second region ends once xslope goes negative, one step past x = a.
		while (xslope >= 0) {
			setPixel(cx + x, cy + y);
			setPixel(cx + x, y2 - y);
			setPixel(x2 - x, cy + y);
			setPixel(x2 - x, y2 - y);

			x = x + 1;
			xslope = xslope - (bsqr << 1);

			if (fmid < 0) {
				y = y - 1;

				yslope = yslope + (asqr << 1);
				fmid = fmid + yslope;
			}

			fmid = fmid + bsqr - xslope;
		}
	}

	/**
	 * Draws a pixel at the given coordinate in the specified color
	 * 
	 * @param x
	 *            x coordinate of the pixel
	 * @param y
	 *            y coordinate of the pixel
	 * @param fgcolor
	 *            the foreground color in RGB
	 * @param bgcolor
	 *            the background color in RGB
	 * @param drawMode
	 *            A drawmode as specified in the constants of XDisplay
	 */
	private void drawPixelPSARGB(int x, int y, int fgcolor, int bgcolor, int drawMode) {

		// Draw mode bit 4 draws with the background color
		if ((drawMode & 4) != 0) {
			// Flag 4 swaps in the background colour before blending. The flag is then cleared
			// below, so modes 5, 6 and 7 act as 1, 2 and 3.
			fgcolor = bgcolor;
		}

		// The clip is tested before translation, so clip coordinates are in untranslated drawing
		// space.
		if ((x < m_clipX) || (y < m_clipY) || (x >= (m_clipX + m_clipWidth)) || (y >= (m_clipY + m_clipHeight))) {
			// Pixel is out of drawing area - cancel immediately
			return;
		}

		x = x + m_translateX;
		y = y + m_translateY;

		// Only the low three mode bits select the operation. Flag 8 and any higher bits never
		// reach the switch.
		int basicdrawmode = drawMode & DRAWMODEMASK;
		int newPixel;
		// clear background color flag
		basicdrawmode &= ~4;

		// Get the old pixel from display buffer
		int pixel = m_displayBuffer.getPixel(x, y);

		// get alpha value to support transparency
		int alpha = ((fgcolor >> 24) & 0xff);
		// calculate based on alpha value
		if (alpha == 0) {
			// A colour with alpha 0 leaves the pixel untouched in every draw mode.
			return;
		} else if (alpha != 255) {
			int red = (fgcolor >> 16) & 0xff;
			int green = (fgcolor >> 8) & 0xff;
			int blue = (fgcolor >> 0) & 0xff;
			int dred = (pixel >> 16) & 0xff;
			int dgreen = (pixel >> 8) & 0xff;
			int dblue = (pixel >> 0) & 0xff;
			// Source channels are added without being scaled by alpha, unlike in drawPixel, so
			// callers pass colours whose channels are already multiplied by alpha. With alpha 128,
			// source red 128 and display red 255, the result is 255 * 127 / 255 + 128 = 255.
			fgcolor = 0xff000000 | ((dred * (255 - alpha) / 255 + red) << 16)
					| ((dgreen * (255 - alpha) / 255 + green) << 8) | ((dblue * (255 - alpha) / 255 + blue) << 0);
		}

		newPixel = pixel;
		// Draw depending on drawMode
		switch (basicdrawmode) {
		case 0: // overwrite
			newPixel = fgcolor;
			break;
		case 1: // and
			newPixel &= fgcolor;
			break;
		case 2: // or
			newPixel |= fgcolor;
			break;
		case 3: // xor
			newPixel ^= fgcolor;
			break;
		default:
			newPixel = fgcolor;
		}

		// Draw pixel if changed
		if (newPixel != pixel) {
			// The buffer is written only when the value differs, so repeated overwrites of the
			// same colour cost no buffer write.
			m_displayBuffer.drawPixel(x, y, newPixel);
		}
	}

	/**
	 * Draws a pixel at the given coordinate in the specified color
	 * 
	 * @param x
	 *            x coordinate of the pixel
	 * @param y
	 *            y coordinate of the pixel
	 * @param fgcolor
	 *            the foreground color in RGB
	 * @param bgcolor
	 *            the background color in RGB
	 * @param drawMode
	 *            A drawmode as specified in the constants of IGraphics
	 */
	private void drawPixel(int x, int y, int fgcolor, int bgcolor, int drawMode) {

		// Draw mode bit 4 draws with the background color
		if ((drawMode & 4) != 0) {
			// Flag 4 swaps in the background colour before blending. The flag is then cleared
			// below, so modes 5, 6 and 7 act as 1, 2 and 3.
			fgcolor = bgcolor;
		}

		// The clip is tested before translation, so clip coordinates are in untranslated drawing
		// space.
		if ((x < m_clipX) || (y < m_clipY) || (x >= (m_clipX + m_clipWidth)) || (y >= (m_clipY + m_clipHeight))) {
			// Pixel is out of dawing area - cancel immediately
			return;
		}

		x = x + m_translateX;
		y = y + m_translateY;

		// Only the low three mode bits select the operation. Flag 8 and any higher bits never
		// reach the switch.
		int basicdrawmode = drawMode & DRAWMODEMASK;
		int newPixel;
		// clear background color flag
		basicdrawmode &= ~4;

		// Get the old pixel from display buffer
		int pixel = m_displayBuffer.getPixel(x, y);

		// get alpha value to support transparency
		int alpha = ((fgcolor >> 24) & 0xff);
		// calculate based on alpha value
		if (alpha == 0) {
			return;
		} else if (alpha != 255) {
			int red = (fgcolor >> 16) & 0xff;
			int green = (fgcolor >> 8) & 0xff;
			int blue = (fgcolor >> 0) & 0xff;
			int dred = (pixel >> 16) & 0xff;
			int dgreen = (pixel >> 8) & 0xff;
			int dblue = (pixel >> 0) & 0xff;
			// Straight alpha blend. A red of 255 at alpha 128 over black gives (0 * 127 + 255 *
			// 128) / 255 = 128.
			fgcolor = 0xff000000
					| (((dred * (255 - alpha) + red * alpha) / 255) << 16)
					| (((dgreen * (255 - alpha) + green * alpha) / 255) << 8)
					| (((dblue * (255 - alpha) + blue * alpha) / 255) << 0);
		}

		newPixel = pixel;
		// Draw depending on drawMode
		switch (basicdrawmode) {
		case 0: // overwrite
			newPixel = fgcolor;
			break;
		case 1: // and
			newPixel &= fgcolor;
			break;
		case 2: // or
			newPixel |= fgcolor;
			break;
		case 3: // xor
			newPixel ^= fgcolor;
			break;
		default:
			newPixel = fgcolor;
		}

		// Draw pixel if changed
		if (newPixel != pixel) {
			// The buffer is written only when the value differs, so repeated overwrites of the
			// same colour cost no buffer write.
			m_displayBuffer.drawPixel(x, y, newPixel);
		}
	}

	/**
	 * Draws a polygon using the current color, with a closing line is used.
	 * 
	 * @param xPoints
	 *            an array of x points
	 * @param yPoints
	 *            an array of y points
	 * @param nPoints
	 *            total number of points
	 */
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		log.debug("xPoints: " + LogUtil.arrayToString(xPoints) + ", yPoints: " + LogUtil.arrayToString(yPoints)
				+ ", nPoints: " + nPoints);

		for (int i = 0; i < nPoints - 1; i++) {
			drawLine(xPoints[i], yPoints[i], xPoints[i + 1], yPoints[i + 1]);
		}
		// This closing line joins the last point back to the first. It reads index 0, so nPoints
		// must be at least 1.
		drawLine(xPoints[0], yPoints[0], xPoints[nPoints - 1], yPoints[nPoints - 1]);
	}

	/**
	 * Draws a polyline using the current color. Unlike the drawPolygon method,
	 * which automatically closes the path, this method does not. Note, the line
	 * is not filled. To fill a polygon with the current color use the
	 * fillPolygon method.
	 * 
	 * @param xPoints
	 *            an array of x points
	 * @param yPoints
	 *            an array of y points
	 * @param nPoints
	 *            total number of points
	 */
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
		log.debug("xPoints: " + LogUtil.arrayToString(xPoints) + ", yPoints: " + LogUtil.arrayToString(yPoints)
				+ ", nPoints: " + nPoints);

		for (int i = 0; i < nPoints - 1; i++) {
			drawLine(xPoints[i], yPoints[i], xPoints[i + 1], yPoints[i + 1]);
		}
	}

	/**
	 * Draws a rectangle using the current color
	 * 
	 * @param x
	 *            the x coordinate of the upper left corner of the rectangle to
	 *            be drawn
	 * @param y
	 *            the y coordinate of the upper left corner of the rectangle to
	 *            be drawn
	 * @param width
	 *            the width of the rectangle to be drawn
	 * @param height
	 *            the height of the rectangle to be drawn
	 */
	public void drawRect(int x, int y, int width, int height) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);

		// Each side stops one pixel short, so each corner is drawn exactly once. This keeps the
		// corners visible in XOR mode.
		drawLine(x, y, x + width - 2, y);
		drawLine(x, y + 1, x, y + height - 1);
		drawLine(x + width - 1, y, x + width - 1, y + height - 2);
		drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
	}

	/**
	 * Draw a resource object in the specified position. Resources ending in
	 * .jpg or .jpeg are drawn as JPG images, all others must be JCIF images.
	 * 
	 * @param resource
	 *            The Resource to be drawn
	 * @param x
	 *            x coordinate of the drawing
	 * @param y
	 *            y coordinate of the drawing
	 */
	private synchronized void drawResource(Resource resource, int x1, int y1, int width, int height, int xoff, int yoff) {
		log.debug("resource: " + resource + ", x: " + x1 + ", y: " + y1);
		// The extension check is case sensitive, so a name ending ".JPG" goes to the JCIF branch.
		if (resource.getName().endsWith(".jpg") || resource.getName().endsWith(".jpeg")) {
			drawJPG(resource, x1, y1, width, height, xoff, yoff);
		} else {
			try {
				int magicJ = resource.read();
				int magicC = resource.read();
				int magicI = resource.read();
				int magicF = resource.read();

				// The first four bytes must spell JCIF in ASCII. On a mismatch the resource is
				// rewound so it can be read again from the start.
				if (magicJ != 0x4A || magicC != 0x43 || magicI != 0x49 || magicF != 0x46) {
					String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName()
							+ "'! " + resourceBundle.getString("resource.unsupported.format") + "!";
					logger.error(message);
					resource.seek(0, true);
				} else {
					// Version and bit depth are big-endian 16-bit values. Only 1-bit images use
					// version 1; every other depth requires version 0.
					int version = resource.read() << 8 | resource.read();
					int bits = resource.read() << 8 | resource.read();
					if (bits == 1 && version == 1) {
						drawJCIF1(resource, x1, y1, width, height, xoff, yoff);
					} else if (bits == 4 && version == 0) {
						drawJCIF4(resource, x1, y1, width, height, xoff, yoff);
					} else if (bits == 8 && version == 0) {
						drawJCIF8(resource, x1, y1, width, height, xoff, yoff);
					} else if (bits == 16 && version == 0) {
						drawJCIF16(resource, x1, y1, width, height, xoff, yoff);
					} else if (bits == 24 && version == 0) {
						drawJCIF24(resource, x1, y1, width, height, xoff, yoff);
					} else if (bits == 32 && version == 0) {
						drawJCIF32(resource, x1, y1, width, height, xoff, yoff);
					} else {
						String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName()
								+ "'! " + resourceBundle.getString("resource.unsupported.format") + "!";
						logger.error(message);
						// rewind file
						resource.seek(0, true);
					}
				}
			} catch (Exception e) {
				String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'!";
				logger.error(message);
			}
		}
	}

	/**
	 * Draws an outlined round-cornered rectangle using this graphics context's
	 * current color
	 * 
	 * @param x
	 *            the x coordinate of the rectangle to be drawn
	 * @param y
	 *            the y coordinate of the rectangle to be drawn
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            height of the rectangle to be drawn
	 * @param arcWidth
	 *            the horizontal diameter of the arc at the four corners
	 * @param arcHeight
	 *            the vertical diameter of the arc at the four corners
	 */
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", arcWidth: " + arcWidth
				+ ", arcHeight: " + arcHeight);
		int iw;
		int ih;

		if ((arcWidth <= 0) || (arcHeight <= 0)) {
			drawRect(x, y, width, height);
			return;
		}

		// The arc sizes are incremented by one and then used as the corner radii a and b of
		// drawOvalSegments.
		arcWidth++;
		arcHeight++;

		drawOvalSegments(x, y, width, height, arcWidth, arcHeight);

		// iw and ih are what remains between the two corner arcs. The connecting lines are drawn
		// only when that is positive.
		iw = width - (arcWidth << 1);
		ih = height - (arcHeight << 1);

		if (iw > 0) {
			drawLine(x + arcWidth, y, x + width - arcWidth, y); /* horizontal line that connects arcs at top */
			drawLine(x + arcWidth, y + height - 1, x + width - arcWidth, y + height - 1); /* horizontal line that connects arcs at bottom */
		}
		if (ih > 0) {
			drawLine(x, y + arcHeight, x, y + height - arcHeight); /* vertical line that connects arcs at left */
			drawLine(x + width - 1, y + arcHeight, x + width - 1, y + height - arcHeight); /* vertical line that connects arcs at right */
		}
	}

	/**
	 * Draws given string at the given coordinate using the current font
	 * 
	 * @param s
	 *            the String to be drawn
	 * @param x
	 *            x coordinate to start drawing
	 * @param y
	 *            y coordinate to start drawing
	 * @return width of the drawn string in pixels
	 */
	public int drawString(String s, int x, int y) {
		int width = drawString(s, x, y, -1, -1, 0, 0);
		log.debug("s: " + s + ", x: " + x + ", y: " + y + " > return: " + width);
		return width;
	}

	public void drawString(String s, int x, int y, int anchor) {
		log.debug("s: " + s + ", x: " + x + ", y: " + y + ", anchor: " + anchor);
		return;
	}

	/**
	 * Draws given string at the given coordinate using the current font
	 * 
	 * @param str
	 *            The String to be drawn
	 * @param x
	 *            the x coordinate of the area in which the string is to be
	 *            drawn
	 * @param y
	 *            the y coordinate of the area in which the string is to be
	 *            drawn
	 * @param width
	 *            the width of the area in which the string is to be drawn
	 * @param height
	 *            the height of the area in which the string is to be drawn
	 * @param xoff
	 *            start x in the string
	 * @param yoff
	 *            start y in the string
	 * @return total number of pixels drawn in x direction (width of the string)
	 */
	public int drawString(String str, int x1, int y1, int width, int height, int xoff, int yoff) {
		// A width or height of -1 means no limit, and anything below -1 draws nothing. Each letter
		// takes getWidth() + 1 columns; the extra column is blank spacing.
		int l = str.length();
		int xcount = 0;
		int ycount = 0;
		int leftXoff;
		if (width < -1) {
			return 0;
		}
		if (height < -1) {
			return 0;
		}
		for (int i = 0; i < l; i++) {
			int c = str.charAt(i);
			Letter letter = m_font.getLetter(c);
			if (letter != null) {
				if (letter.getWidth() > 0) {
					int w = letter.getWidth();
					int h = letter.getSize();
					leftXoff = letter.getLeft();
					for (int x = 0; x <= w; x++) {
						ycount = 0;
						for (int y = 0; y < h; y++) {
							// Glyph columns are indexed from getLeft(). The column at x == w is
							// the blank spacing column.
							boolean pixel = (x >= w) ? false : letter.getPixels()[x + leftXoff][y];
							// xoff and yoff skip glyph pixels from the left and top, and the
							// output still starts at x1, y1.
							if ((xcount >= xoff) && ((width < 0) || ((xcount - xoff) < width))
									&& ((height < 0) || (ycount - yoff) < height) && ycount >= yoff) {
								if (pixel) {
									drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_foregroundColor,
											m_backgroundColor, m_drawMode);
								} else if ((m_drawMode & 8) == 0) {
									drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_backgroundColor,
											m_foregroundColor, m_drawMode);
								}
							}
							ycount++;
						}
						xcount++;
					}
				}
			}
		}
		// The width counts all columns including spacing, minus xoff, and matches getTextWidth
		// when xoff is 0.
		int stringWidth = xcount - xoff;
		log.debug("str: " + str + ", x: " + x1 + ", y: " + y1 + ", width: " + width + ", height: " + height + ", xoff: "
				+ xoff + ", yoff: " + yoff + " > return: " + stringWidth);
		return stringWidth;
	}

	/**
	 * Each String is a band 8 pixels high. Each char holds two pixel columns: the high byte is the
	 * left column and the low byte the right, with bit n being row n of the band. The natural size
	 * is length * 2 by bands * 8.
	 */
	private void drawUTF8String(String[] str, int x1, int y1, int width, int height, int xoff, int yoff) {
		int w = str[0].length() << 1;
		if (width == -1) {
			width = w;
		}
		if (height == -1) {
			height = str.length << 3;
		}
		// The number of bands needed to reach yoff + height, rounded up. For yoff 0 and height 12,
		// y2 = (0 + 12 + 7) >> 3 = 2.
		int y2 = (yoff + height) >= (str.length << 3) ? str.length : ((yoff + height + 7) >> 3);
		int minXCount = xoff >> 1;
		// For width 5 and xoff 3, chars 1 to 3 are visited, covering columns 2 to 7.
		int maxXCount = ((width + (xoff % 2) + 1) >> 1) + minXCount;
		if (maxXCount > w >> 1) {
			maxXCount = w >> 1;
		}
		// An odd xoff starts one pixel left of x1. The left pixel of the first char is then
		// skipped by the x >= x1 test below.
		int startX = x1 - (xoff % 2);
		for (int rows = yoff >> 3; rows < y2; rows++) {
			int x = startX;
			for (int cols = minXCount; cols < maxXCount; cols++) {
				char c = str[rows].charAt(cols);
				int yoffset = (rows != (yoff >> 3)) ? 0 : yoff & 7;
				// Only the last band is cut short. For yoff 0 and height 12 it draws rows 0 to 3
				// of band 1.
				int yend = (rows != y2 - 1) ? 8 : Math.min(8, 8 - (((y2 << 3) - (yoff + height))));
				int y = y1 - yoff + yoffset + (rows << 3);
				for (int row = yoffset; row < yend; row++) {
					// Unlike drawString, clear bits are always painted in the background colour
					// here, whatever flag 8 says.
					boolean leftPixel = (c & (1 << (row + 8))) != 0;
					boolean rightPixel = (c & (1 << row)) != 0;
					if (x >= x1) {
						if (leftPixel) {
							drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
						} else {
							drawPixel(x, y, m_backgroundColor, m_foregroundColor, m_drawMode);
						}
					}
					if (x + 1 < x1 + width) {
						if (rightPixel) {
							drawPixel(x + 1, y, m_foregroundColor, m_backgroundColor, m_drawMode);
						} else {
							drawPixel(x + 1, y, m_backgroundColor, m_foregroundColor, m_drawMode);
						}
					}
					y++;
				}
				x += 2;
			}
		}
	}

	/**
	 * fill an Arc
	 * 
	 * @param x
	 *            int the upper left x of the corner of the "outlining box"
	 * @param y
	 *            int the upper left x of the corner of the "outlining box"
	 * @param width
	 *            int width of the chord
	 * @param height
	 *            int height of the chord
	 * @param startAngle
	 *            int angle of start point
	 * @param arcAngle
	 *            int sweep of the arc
	 */
	public synchronized void fillArc(int x, int y, int width, int height, int startangle, int arcangle) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", startangle: " + startangle
				+ ", arcangle: " + arcangle);
		int nrofpoints;
		int pxdiff;
		int xpoints[];
		int ypoints[];
		double cx;
		double cy;
		int xp;
		int yp;
		int i;

		double hheight;
		double hwidth;
		double currentangle;
		double angle;

		if (Math.abs(arcangle) >= 360) {
			fillOval(x, y, width, height);
			return;
		}
		// If nothing to redraw, do nothing
		if (width == 0 || height == 0 || arcangle == 0) {
			return;
		}
		if (arcangle < 0) {
			startangle += arcangle;
			arcangle = -arcangle;
		}

		if (width < 0) {
			x += width;
			width = -width;
		}
		if (height < 0) {
			y += height;
			height = -height;
		}

		hheight = height / (double) 2;
		hwidth = width / (double) 2;

		// Unlike drawArc, no 0.5 is added here; the points are truncated.
		cx = hwidth + x;
		cy = hheight + y;

		angle = (Math.PI / 180);
		currentangle = startangle * angle;

		pxdiff = 5; // minimum distance between stored edge points

		// set max possible number of points
		xpoints = new int[arcangle + 2];
		// The arrays hold the centre, the start point, up to arcangle - 1 middle points and the
		// end point, which is arcangle + 2. They are sized for a positive arcangle.
		ypoints = new int[arcangle + 2];

		// init points
		nrofpoints = 0;

		// add midpoint
		xpoints[nrofpoints] = (int) cx;
		ypoints[nrofpoints++] = (int) cy;

		// add startpoint for 0 degree
		xpoints[nrofpoints] = (int) (Math.cos(currentangle) * hwidth + cx);
		ypoints[nrofpoints++] = (int) (Math.sin(currentangle) * hheight + cy);

		// get middle points
		for (i = 1; i < arcangle; i++) {
			// add current point
			currentangle += angle;
			xp = (int) (Math.cos(currentangle) * hwidth + cx);
			yp = (int) (Math.sin(currentangle) * hheight + cy);
			int dx = Math.abs(xpoints[nrofpoints - 1] - xp);
			int dy = Math.abs(ypoints[nrofpoints - 1] - yp);
			if ((dx + dy) >= pxdiff) {
				xpoints[nrofpoints] = xp;
				ypoints[nrofpoints++] = yp;
			}
		}

		// add endpoint for arcangle degree
		currentangle += angle;
		xpoints[nrofpoints] = (int) (Math.cos(currentangle) * hwidth + cx);
		ypoints[nrofpoints++] = (int) (Math.sin(currentangle) * hheight + cy);

		// Starting at the centre makes the polygon a pie slice. fillPolygon closes it from the end
		// point back to the centre.
		fillPolygon(xpoints, ypoints, nrofpoints);
	}

	/**
	 * Fills an oval bounded by the specified rectangle with the current color
	 * 
	 * @param x
	 *            the x coordinate of the upper-left corner of the oval to be
	 *            filled
	 * @param y
	 *            the y coordinate of the upper-left corner of the oval to be
	 *            filled
	 * @param width
	 *            the width of the oval to be filled
	 * @param height
	 *            the height of the oval to be filled
	 */
	public void fillOval(int x, int y, int width, int height) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
		fillOvalSegments(x, y, width, height, width, height);
	}

	/**
	 * fill segments of oval
	 * 
	 * @param cx
	 *            int position of x
	 * @param cy
	 *            int posiztion of y
	 * @param cwidth
	 *            int
	 * @param cheight
	 *            int
	 * @param arcwidth
	 *            int
	 * @param archeight
	 *            int
	 */
	private void fillOvalSegments(int cx, int cy, int cwidth, int cheight, int arcwidth, int archeight) {
		int a;
		int b;
		int asqr;
		int bsqr;
		int x;
		int y;
		int x2;
		int y2;
		int xslope;
		int yslope;
		int fmid;

		if (cwidth == 0 || cheight == 0) {
			return;
		}

		if (cwidth < 0) {
			cx = cx + cwidth;
			cwidth = -cwidth;
		}
		if (cheight < 0) {
			cy = cy + cheight;
			cheight = -cheight;
		}

		if (cwidth == 1) {
			drawLineVertical(cx, cy, cheight);
			return;
		} else if (cheight == 1) {
			drawLineHorizontal(cx, cy, cwidth);
			return;
		}

		// Adjust arcwidth and/or archeight
		if ((arcwidth * 2) > cwidth) {
			arcwidth = cwidth >> 1;
		}
		if ((archeight * 2) > cheight) {
			archeight = cheight >> 1;
		}

		x2 = cx + cwidth - 1;
		y2 = cy + cheight - 1;

		a = arcwidth;
		b = archeight;
		asqr = a * a;
		bsqr = b * b;

		xslope = (bsqr * a) << 1;
		yslope = 0;

		fmid = (asqr - (xslope >> 1) + (bsqr >> 2));

		// First half of slope, along x direction
		x = 0;
		y = b;

		while (xslope > yslope) {
			// Each step fills a whole row between the mirrored left and right points, so the
			// middle of the box is covered without a separate fill.
			drawLine(cx + x, cy + y, x2 - x, cy + y);
			drawLine(cx + x, y2 - y, x2 - x, y2 - y);

			y = y - 1;

			yslope = yslope + (asqr << 1);

			if (fmid >= 0) {
				x = x + 1;

				xslope = xslope - (bsqr << 1);
				fmid = fmid - xslope;
			}
			fmid = fmid + yslope + asqr;
		}

		// lines at the transition between both halves
		drawLine(cx + x, cy + y, x2 - x, cy + y);
		// These rows cover the last y of the first region before the second region starts.
		drawLine(cx + x, y2 - y, x2 - x, y2 - y);

		// Second half of slope, along y direction
		fmid = fmid + ((bsqr - asqr) >> 1) + ((bsqr - asqr) >> 2) - ((yslope + xslope) >> 1);

		while (xslope >= 0) {
			x = x + 1;
			xslope = xslope - (bsqr << 1);

			if (fmid < 0) {
				y = y - 1;

				// In the second region a row is drawn only when y changes, so each row is filled
				// once.
				drawLine(cx + x, cy + y, x2 - x, cy + y);
				drawLine(cx + x, y2 - y, x2 - x, y2 - y);

				yslope = yslope + (asqr << 1);
				fmid = fmid + yslope;
			}

			fmid = fmid + bsqr - xslope;
		}
	}

	/**
	 * Fills a closed polygon with current color defined in xPoints and yPoints
	 * 
	 * @param xPoints
	 *            an array of x points
	 * @param yPoints
	 *            an array of y points
	 * @param nPoints
	 *            total number of points
	 */
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
		// Scanline fill. Non-horizontal edges are sorted by their top y. Edges in
		// edges[edgep1..edgep2) are active, and spans are drawn between pairs of active edges
		// ordered by x.
		log.debug("xPoints: " + LogUtil.arrayToString(xPoints) + ", yPoints: " + LogUtil.arrayToString(yPoints)
				+ ", nPoints: " + nPoints);
		int nrofedges = nPoints; // number of edges in the polygon

		// The extra slot holds the sentinel edge that stops the activation loop.
		Edge[] edges = new Edge[nrofedges + 1];
		int ymin = yPoints[0];
		int ymax = ymin;
		int edgecounter = 0;

		// add each edge to the list of edges
		for (int i = 0; i < nrofedges; i++) {
			int x1 = xPoints[i];
			int y1 = yPoints[i];

			// Taking the index modulo nPoints closes the polygon from the last point back to the
			// first. Every point becomes some edge's y2, so ymin and ymax cover all points.
			int x2 = xPoints[(i + 1) % nrofedges];
			int y2 = yPoints[(i + 1) % nrofedges];

			ymin = Math.min(ymin, y2);
			ymax = Math.max(ymax, y2);

			// Horizontal edges are dropped, because the spans of the neighbouring edges already
			// cover them.
			if (y1 == y2)
				continue;

			// Construct new edge structure
			Edge e = new Edge();
			if (y1 > y2) {
				// swap points, so the the start of the edge has the smaller y coordinate
				int xtemp = x1;
				int ytemp = y1;
				x1 = x2;
				y1 = y2;
				x2 = xtemp;
				y2 = ytemp;
			}

			// set the y where the edge begins and the number of enclosed y coordinates
			e.y_top = y1;

			// delta_y not inclusive y2
			e.delta_y = y2 - y1;

			// x step for every y step
			e.delta_x = (double) (x2 - x1) / (double) e.delta_y;

			// set initial x_int
			e.x_int = x1 + (0.5 * e.delta_x);

			/* add edge to edge list */
			edges[edgecounter] = e;
			edgecounter++;
		}

		/* sort edgelist to "y_top" */
		// not so elegant way
		boolean sorted = false;
		while (!sorted) {
			sorted = true;
			for (int i = 0; i < edgecounter - 1; i++) {
				if (edges[i].y_top > edges[i + 1].y_top) {
					Edge e = edges[i];
					edges[i] = edges[i + 1];
					edges[i + 1] = e;
					sorted = false;
				}
			}
		}

		// add dummy edge for loop exit
		edges[edgecounter] = new Edge();
		// add maximum y as loop exit
		edges[edgecounter].y_top = ymax + 1;
		// The sentinel's y_top is ymax + 1, above every scanline visited, so the while loop at the
		// activation step always stops on it.
		edgecounter++;

		/*
		 * iterate over the scanlines and update edges and draw lines at active positions
		 */
		int edgep1 = 0; // output pointer to activ edges
		int edgep2 = 0; // input pointer to activ edges

		for (int y = ymin; y <= ymax; y++) {
			// for each edge
			for (int ec = edgep1; ec < edgep2; ec++) {
				Edge e = edges[ec];
				if (e.status == Edge.ACTIVE) {
					// Edges are half-open: an edge from y 2 to y 6 is active on scanlines 2 to 5
					// only. A shared vertex is therefore counted once.
					if ((e.y_top + e.delta_y) <= y) {
						// finished
						e.status = Edge.FINISHED;

						// now we have to reorder edges if the current edge is not at edgep1
						if (ec != edgep1) {
							// The finished edge is swapped down to edgep1 so that the active range
							// stays contiguous.
							edges[ec] = edges[edgep1];
							edges[edgep1] = e;
						}
						edgep1++;
					} else {
						e.x_int = e.x_int + e.delta_x;
					}
				}
			}

			// activate each new edge that begins at or above the current y
			Edge e = edges[edgep2];
			while (e.y_top <= y) {
				e.status = Edge.ACTIVE;
				edgep2++;
				e = edges[edgep2]; // next edge
			}

			// order edges, atm with very slow bubblesort
			boolean sorted1 = false;
			while (!sorted1) {
				sorted1 = true;
				for (int i = edgep1; i < edgep2 - 1; i++) {
					if (edges[i].x_int > edges[i + 1].x_int) {
						Edge te = edges[i + 1];
						edges[i + 1] = edges[i];
						edges[i] = te;
						sorted1 = false;
						// After any swap the pass restarts from edgep1, so the active range is
						// fully sorted by x_int before spans are drawn.
						break;
					}
				}
			}

			// now draw horizontal lines between pairs of active edges
			for (int i = edgep1; i < edgep2; i += 2) {
				// Each x_int is rounded to the nearest pixel. The span runs from edge i to edge i
				// + 1, so active edges must come in pairs.
				int x1 = (int) (edges[i].x_int + 0.5);
				drawLineHorizontal(x1, y, (int) (edges[i + 1].x_int + 0.5) - x1);
			}
		}
	}

	/**
	 * Fills the specified rectangle with the current color
	 * 
	 * @param x
	 *            the x coordinate of the upper-left corner of the rectangle to
	 *            be filled
	 * @param y
	 *            the y coordinate of the upper-left corner of the rectangle to
	 *            be filled
	 * @param width
	 *            the width of the rectangle to be filled
	 * @param height
	 *            the height of the rectangle to be filled
	 */
	public void fillRect(int x, int y, int width, int height) {
		// Negative sizes draw nothing, because the loops never run.
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
		for (int xi = 0; xi < width; xi++) {
			for (int yi = 0; yi < height; yi++) {
				drawPixel(x + xi, y + yi, m_foregroundColor, m_backgroundColor, m_drawMode);
			}
		}
	}

	/**
	 * Fills a round-cornered rectangle using this graphics context's current
	 * color
	 * 
	 * @param x
	 *            the x coordinate of the rectangle to be filled
	 * @param y
	 *            the y coordinate of the rectangle to be filled
	 * @param width
	 *            the width of the rectangle
	 * @param height
	 *            height of the rectangle to be filled
	 * @param arcWidth
	 *            the horizontal diameter of the arc at the four corners
	 * @param arcHeight
	 *            the vertical diameter of the arc at the four corners
	 */
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", arcWidth: " + arcWidth
				+ ", arcHeight: " + arcHeight);
		int ih;

		if ((arcWidth <= 0) || (arcHeight <= 0)) {
			fillRect(x, y, width, height);
			return;
		}

		arcWidth++;
		arcHeight++;

		fillOvalSegments(x, y, width, height, arcWidth, arcHeight);

		// Fill center rectangles
		ih = height - (arcHeight << 1);

		// Only the middle band is filled here. The top and bottom bands come from the full-width
		// rows of fillOvalSegments.
		if (ih > 0) {
			fillRect(x, y + arcHeight, width, ih);
		}
	}

	/**
	 * Returns the background color used for drawing operations
	 * 
	 * @return value of the background color
	 */
	public int getBackground() {
		log.debug("return: " + m_backgroundColor);
		return m_backgroundColor;
	}

	public int getBrightness() {
		return 0;
	}

	/**
	 * Returns the height of the clipping border rectangle
	 * 
	 * @return value of the height
	 */
	public int getClipHeight() {
		log.debug("return: " + m_clipHeight);
		return m_clipHeight;
	}

	/**
	 * Returns the width of the clipping border rectangle
	 * 
	 * @return value of the width
	 */
	public int getClipWidth() {
		log.debug("return: " + m_clipWidth);
		return m_clipWidth;
	}

	/**
	 * Returns the X coordinate of the clipping border rectangle
	 * 
	 * @return value of the X coordinate
	 */
	public int getClipX() {
		log.debug("return: " + m_clipX);
		return m_clipX;
	}

	/**
	 * Returns the Y coordinate of the clipping border rectangle
	 * 
	 * @return value of the Y coordinate
	 */
	public int getClipY() {
		log.debug("return: " + m_clipY);
		return m_clipY;
	}

	/**
	 * Returns the foreground color used for drawing operations
	 * 
	 * @return currently set foreground color
	 */
	public int getColor() {
		log.debug("return: " + m_foregroundColor);
		return m_foregroundColor;
	}

	public int getContrast() {
		return 0;
	}

	/**
	 * Getter method for current drawmode
	 * 
	 * @return the current drawmode
	 */
	public int getDrawMode() {
		log.debug("return: " + m_drawMode);
		return m_drawMode;
	}

	/**
	 * Returns the actual font used for drawChar calls
	 * 
	 * @return the current font
	 */
	public Object getFont() {
		log.debug("return: " + m_font);
		return m_font;
	}

	/**
	 * Returns the font height in pixel
	 * 
	 * @return the current font height
	 */
	public int getFontHeight() {
		log.debug("return: " + m_font.getSize());
		return m_font.getSize();
	}

	/**
	 * Returns the color of a given pixel coordinate
	 * 
	 * @param x
	 *            x coordinate of the pixel
	 * @param y
	 *            y coordinate of the pixel
	 * @return the currently set color as integer RGB value
	 */
	public int getPixel(int x, int y) {
		// Reads the buffer directly, without translation or clip.
		int pixel = m_displayBuffer.getPixel(x, y);
		log.debug("return: " + pixel);
		return pixel;
	}

	/**
	 * Getter method for current stroke mode
	 * 
	 * @return the current stroke mode
	 */
	public int getStrokeMode() {
		log.debug("return: " + m_strokeMode);
		return m_strokeMode;
	}

	/**
	 * Returns the width of the given string in pixels using the current font
	 * 
	 * @param str
	 *            given string to be measured
	 * @return the width of the string in pixels
	 */
	public int getTextWidth(String str) {
		int length = str.length();
		int xcount = 0;
		for (int i = 0; i < length; i++) {
			// The index advances one char at a time, so after a surrogate pair the low surrogate
			// is also looked up on its own.
			Letter letter = m_font.getLetter(codePointAt(str, i));
			if (letter != null && letter.getWidth() > 0) {
				xcount += letter.getWidth() + 1;
			}
		}
		log.debug("return: " + xcount);
		return xcount;
	}

	/**
	 * Returns the absolute translation from original drawing coordinates on the
	 * display x direction
	 * 
	 * @return the absolute x direction translation value
	 */
	public int getTranslateX() {
		log.debug("return: " + m_translateX);
		return m_translateX;
	}

	/**
	 * Returns the absolute translation from original drawing coordinates on the
	 * display y direction
	 * 
	 * @return the absolute y direction translation value
	 */
	public int getTranslateY() {
		log.debug("return: " + m_translateY);
		return m_translateY;
	}

	/**
	 * Checks if the clipping rectangle is set to zero lenght
	 * 
	 * @return true if widht/height <=0, false else
	 */
	public boolean isClipRectEmpty() {
		boolean empty = ((m_clipWidth <= 0) || (m_clipHeight <= 0));
		log.debug("return: " + empty);
		return empty;
	}

	/**
	 * Checks if a certain coordinate is inside the clip region or not
	 * 
	 * @param x
	 *            the x coordinate of the upper-left corner to be filled
	 * @param y
	 *            the y coordinate of the upper-left corner to be filled
	 * @param width
	 *            the width of the region to be filled
	 * @param height
	 *            the height of the region to be filled
	 * @return true if coordinates overlap each other
	 */
	public boolean isOverlapping(int x, int y, int width, int height) {
		// Both rectangles are half-open, so touching edges do not count as overlapping.
		boolean overlapping = ((m_clipWidth > 0) && (m_clipHeight > 0) && (x + width > m_clipX)
				&& (y + height > m_clipY) && (x < m_clipX + m_clipWidth) && (y < m_clipY + m_clipHeight));
		log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + " > return: " + overlapping);
		return overlapping;
	}

	/**
	 * Scrolls the display buffer by the given values
	 * 
	 * @param x
	 *            the x scroll value
	 * @param y
	 *            the y scroll value
	 */
	public void scroll(int x, int y) {
		m_displayBuffer.scroll(x, y);
		log.debug("x: " + x + ", y: " + y);
	}

	/**
	 * Sets the background color for the XGraphics context
	 * 
	 * @param color
	 */
	public void setBackground(Color color) {
		if (color != null) {
			m_backgroundColor = color.getRGB();
		}
		log.debug("color: " + color);
	}

	/**
	 * Sets the background color for the XGraphics context
	 * 
	 * @param color
	 */
	public void setBackground(int color) {
		log.debug("color: " + color);
		this.m_backgroundColor = color;
	}

	public void setBrightness(int value) {
	}

	/**
	 * Sets the clip region for drawing Operations
	 * 
	 * @param nx
	 *            x coordinate of the new clip region
	 * @param ny
	 *            y coordinate of the new clip region
	 * @param nw
	 *            width of the new clip region
	 * @param nh
	 *            height of the new clip region
	 */
	public void setClip(int nx, int ny, int nw, int nh) {
		log.debug("nx: " + nx + ", ny: " + ny + ", nw: " + nw + ", nh: " + nh);
		// Unlike clipRect this replaces the clip rather than intersecting. A size of 0 or less
		// leaves x and y as they were.
		if ((nw > 0) && (nh > 0)) {
			m_clipWidth = nw;
			m_clipHeight = nh;
			m_clipX = nx;
			m_clipY = ny;
		} else {
			m_clipWidth = 0;
			m_clipHeight = 0;
		}
	}

	/**
	 * Sets the drawing color for drawing operations
	 * 
	 * @param color
	 */
	public void setColor(Color color) {
		log.debug("color: " + color);
		if (color != null) {
			m_foregroundColor = color.getRGB();
		}
	}

	/**
	 * Sets the foreground color for drawing operations
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		log.debug("color: " + color);
		this.m_foregroundColor = color;
	}

	public void setContrast(int value) {
	}

	/**
	 * Setter method for drawmode.
	 * 
	 * @param mode
	 */
	public void setDrawMode(int mode) {
		log.debug("mode: " + mode);
		this.m_drawMode = mode;
	}

	/**
	 * Sets the font for drawChar method. If parameter is null, the systemfont
	 * is set.
	 * 
	 * @param newfont
	 *            the new font
	 */
	public void setFont(Object newfont) {
		// A null font, which SYSTEMFONT is, selects the built-in system font.
		log.debug("newfont: " + newfont);
		if (newfont == null) {
			m_font = STANDARDFONT;
		} else if (newfont instanceof Font) {
			m_font = (Font) newfont;
		} else if (newfont instanceof Resource) {
			Resource resource = (Resource) newfont;
			String name = resource.getName();
			// The cache is static and keyed by resource name, so every instance shares the loaded
			// fonts.
			Font font = m_fontCache.get(name);
			if (font == null) {
				try {
					font = FontFactory.getFont(name);
					m_fontCache.put(name, font);
				} catch (UnsupportedFormatException e) {
					// A failed load is cached as the system font, so the same name is not parsed
					// again.
					font = STANDARDFONT;
					m_fontCache.put(name, font);
					String message = resourceBundle.getString("font.error.loading") + " '" + name + "'! "
							+ resourceBundle.getString("font.unsupported.format") + "! "
							+ resourceBundle.getString("font.using.systemfont") + "!";
					logger.warn(message);
				}
			}
			m_font = font;
		} else {
			m_font = STANDARDFONT;
			String message = resourceBundle.getString("font.invalid.object") + " '" + newfont + "'! "
					+ resourceBundle.getString("font.using.systemfont") + "!";
			logger.warn(message);
		}
	}

	/**
	 * Sets a specified pixel position to the current foreground color
	 * 
	 * @param x
	 * @param y
	 */
	public void setPixel(int x, int y) {
		log.debug("x: " + x + ", y: " + y);
		drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
	}

	/**
	 * Setter method for stroke mode.
	 * 
	 * @param mode
	 */
	public void setStrokeMode(int mode) {
		log.debug("mode: " + mode);
		this.m_strokeMode = mode;
	}

	/**
	 * Swaps the foreground and background color without setting any color flags
	 */
	public void swapColors() {
		// Only the two colour fields are exchanged; the draw mode is left as it is.
		log.debug("");
		int tmp = m_foregroundColor;
		m_foregroundColor = m_backgroundColor;
		m_backgroundColor = tmp;
	}

	/**
	 * Sets the translation from original drawing coordinates on the display
	 * 
	 * @param dx
	 *            x direction relative translation
	 * @param dy
	 *            y direction relative translation
	 */
	public void translate(int dx, int dy) {
		// Translation and clip move in opposite directions, so the clip stays on the same display
		// pixels. From clipX 10, translate(5, 0) gives clipX 5 and translateX 5; drawing at x = 5
		// then passes the clip and lands on display x = 10.
		log.debug("dx: " + dx + ", dy: " + dy);
		m_translateX = m_translateX + dx;
		m_translateY = m_translateY + dy;
		m_clipX = m_clipX - dx;
		m_clipY = m_clipY - dy;
	}

}
