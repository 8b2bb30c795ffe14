package velsato.graphics;

import java.util.Hashtable;

import velsato.io.Drawable;
import velsato.io.Resource;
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

/**
 * The {@link BufferGraphics} is a software-based implementation of the {@link XGraphics} interface. It draws all objects
 * directly into a screen buffer.<br><br>
 * The {@link BufferGraphics} is able draw text using fonts in the JCIF font format or using the predefined standard
 * internal system font. <br><br> It is able to display resources in the <em>JCIF--Format</em> and
 * <em>JPEG</em>(*.jpg).
 * 
 */
public class BufferGraphics implements XGraphics {

    /**
     * The log of this class.
     */
    private static Log log = LogFactory.getLog(BufferGraphics.class);
    /**
     * The logger.
     */
    private static Logger logger = LoggerFactory.createLogger("API");
    /**
     * The resource bundle
     */
    private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.api");
    /**
     * Mask of the basic drawing mode bits.
     */
    private static final int DRAWMODEMASK = 7;
    /**
     * Defines VELSATO's internal SYSTEMFONT.
     */
    public static final Object SYSTEMFONT = null;
    /**
     * The standard font.
     */
    private static final velsato.ise.framework.font.Font STANDARDFONT = new SystemFont();
    /**
     * The current font
     */
    private velsato.ise.framework.font.Font m_font = STANDARDFONT;
    /**
     * The font cache
     */
    private static Hashtable<String, velsato.ise.framework.font.Font> m_fontCache = new Hashtable<String, velsato.ise.framework.font.Font>();
    /**
     * The width.
     */
    protected int m_width;
    /**
     * The height.
     */
    protected int m_height;
    /**
     * The current foreground color.
     */
    protected int m_foregroundColor;
    /**
     * The current background color.
     */
    protected int m_backgroundColor;
    /**
     * The current draw mode.
     */
    protected int m_drawMode;
    /**
     * The current stroke mode.
     */
    private int m_strokeMode;
    /**
     * The current clipping height.
     */
    private int m_clipHeight = 0;
    /**
     * The current clipping width.
     */
    private int m_clipWidth = 0;
    /**
     * The current x coordinate of the clipping
     */
    private int m_clipX = 0;
    /**
     * The current y coordinate of the clipping
     */
    private int m_clipY = 0;
    /**
     * The current translation in x direction
     */
    private int m_translateX = 0;
    /**
     * The current translation in y direction
     */
    private int m_translateY = 0;

    private BufferedImage m_image;


    /**
     * Constructor, initialises a new {@link BufferGraphics} with the given {@link BufferedImage}.
     * 
     * @param image the canvas to draw on
     */
    public BufferGraphics(BufferedImage image) {
        log.info("new XDisplay");

        m_image = image;
        m_clipX = 0;
        m_clipY = 0;
        // The clip starts as the whole image so everything is visible until it is narrowed.
        m_clipWidth = m_image.getWidth();
        m_clipHeight = m_image.getHeight();

        m_drawMode = 0;
        m_strokeMode = 0;
    }

    /**
     * Sets the specified rectangle to the background color.
     * 
     * @param x the x coordinate of the rectangle to be cleared.
     * @param y the y coordinate of the rectangle to be cleared.
     * @param width the width of the rectangle to be cleared.
     * @param height the height of the rectangle to be cleared.
     */
    public void clearRect(int x, int y, int width, int height) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);

        for (int xi = 0; xi < width; xi++) {
            for (int yi = 0; yi < height; yi++) {
                // The colours are swapped against fillRect, so draw mode bit 4 clears with the
                // foreground colour; a non-positive size draws nothing.
                drawPixel(x + xi, y + yi, m_backgroundColor, m_foregroundColor, m_drawMode);
            }
        }
    }

    /**
     * Intersects the current Clip with the specified rectangle. The resulting clipping area is the intersection
     * of the current clipping area and the specified rectangle. If there is no current clipping area, 
     * nothing is changed. This method can only be used to make the current clip smaller. 
     * To set the current clip larger, use the setClip methods. Rendering operations have no effect outside 
     * of the clipping area.
     *
     * @param nx the x coordinate of the rectangle to intersect the clip with.
     * @param ny the y coordinate of the rectangle to intersect the clip with.
     * @param nw the width of the rectangle to intersect the clip with.
     * @param nh the height of the rectangle to intersect the clip with.
     * @return true, if the operation was successful (the current clip is not empty and the current clip has the other clip area as subset.)
     * @see #getClipX
     * @see #getClipY
     * @see #getClipWidth
     * @see #getClipHeight
     * @see #setClip
     */
    public boolean clipRect(int nx, int ny, int nw, int nh) {
        log.debug("nx: " + nx + ", ny:" + ny + ", nw: " + nw + ", nh: " + nh + " > return: ");

        // A non-positive size empties the clip for good, and only setClip restores it.
        if (nw <= 0 || nh <= 0) {
            m_clipWidth = 0;
            m_clipHeight = 0;
            return false;
        }

        if (m_clipWidth == 0 || m_clipHeight == 0) {
            return false;
        }

        // Intersection of two rectangles: clip (0,0,100,50) with (80,40,50,50) gives
        // (80,40,20,10).
        int cx1 = m_clipX > nx ? m_clipX : nx;
        int cy1 = m_clipY > ny ? m_clipY : ny;
        int cx2 = m_clipX + m_clipWidth;

        if (cx2 > nx + nw) {
            cx2 = nx + nw;
        }
        int cy2 = m_clipY + m_clipHeight;

        if (cy2 > ny + nh) {
            cy2 = ny + nh;
        }

        // Rectangles that do not intersect leave an empty clip.
        if (cx1 >= cx2 || cy1 >= cy2) {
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
     * Creates a new {@link BufferGraphics} which is a copy of this instance. The new instance
     * will have the same foreground and background color, the same clipping area and same draw mode.
     * 
     * @return the clone
     */
    public synchronized XGraphics cloneXGraphics() {
        // The copy shares the same image buffer and translation. Font and stroke mode are not
        // copied, and setClip cuts the copied clip to the image bounds.
        BufferGraphics graphics = new BufferGraphics(m_image);
        graphics.setBackground(m_backgroundColor);
        graphics.setColor(m_foregroundColor);
        // The translation is copied first, so the clip, which is kept in translated space, covers
        // the same buffer pixels as here.
        graphics.translate(m_translateX, m_translateY);
        graphics.setClip(m_clipX, m_clipY, m_clipWidth, m_clipHeight);
        graphics.setDrawMode(m_drawMode);

        log.debug("return: " + graphics);
        return graphics;
    }

    /**
     * Returns the unicode code point at the specified index of the specified {@link String}.
     * 
     * @param str the string to get the code point for
     * @param index the index, where the returned code point shall point to
     * @return the unicode code point
     * @throws StringIndexOutOfBoundsException If the value of the given <code>index</code> argument is negative or not
     * less than the length of the given string.
     */
    private int codePointAt(String str, int index) throws StringIndexOutOfBoundsException {
        int length = str.length();

        if (index < 0 || index >= length) {
            throw new StringIndexOutOfBoundsException(index);
        } else {
            char[] charArray = str.toCharArray();
            char codepoint = charArray[index++];

            // A high surrogate that ends the string or is not followed by a low surrogate is
            // returned unchanged.
            if (codepoint >= 0xD800 && codepoint <= 0xDBFF && index < length) {
                char c1 = charArray[index];
                if (c1 >= 0xDC00 && c1 <= 0xDFFF) {
                    // Minus binds tighter than the shift, so this is ((high - 0xD800) << 10) +
                    // (low - 0xDC00) + 0x10000. 0xD83D followed by 0xDE00 gives 0x1F600.
                    return (codepoint - 0xD800 << 10) + (c1 - 0xDC00) + 0x10000;
                }
            }

            return codepoint;
        }
    }

    /**
     * Copies the area (x, y, width, height) of this image so that its top-left corner lies at
     * (xDest, yDest).
     *
     * @param x the x coordinate of the area.
     * @param y the y coordinate of the area.
     * @param width the width of the area.
     * @param height the height of the area.
     * @param xDest the x coordinate of the destination.
     * @param yDest the y coordinate of the destination.
     * @see #copyFrom
     */
    public void copyArea(int x, int y, int width, int height, int xDest, int yDest) {
        copyFrom(this, x, y, width, height, xDest, yDest);
    }

    /**
     * Copies the area (x, y, width, height) of the source onto this image with its top-left corner
     * at (xDest, yDest), pixel by pixel in the current draw mode and clip. The area is read whole
     * before it is drawn, so source and destination may overlap on the same image.
     *
     * @param source the graphics to copy from.
     * @param x the x coordinate of the area.
     * @param y the y coordinate of the area.
     * @param width the width of the area.
     * @param height the height of the area.
     * @param xDest the x coordinate of the destination.
     * @param yDest the y coordinate of the destination.
     */
    public synchronized void copyFrom(XGraphics source, int x, int y, int width, int height, int xDest, int yDest) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", xDest: " + xDest + ", yDest: " + yDest);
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
     * Draws the outline of a circle or ellipse covering the specified rectangle.<br><br> The resulting arc begins at the
     * <code>startangle</code> and extends for <code>arcangle</code> degrees, using the current color. Angles are
     * interpreted such that 0 degrees is at the 3 o'clock position.<br><br> The center of the arc is the center of
     * the rectangle whose origin is (x, y) and whose size is specified by the width and height arguments.<br><br> The
     * resulting arc covers an area width + 1 pixels wide by height + 1 pixels tall.
     *
     * @param x the x coordinate of the upper-left corner of the arc to be drawn.
     * @param y the y coordinate of the upper-left corner of the arc to be drawn.
     * @param width the width of the arc to be drawn.
     * @param height the height of the arc to be drawn.
     * @param startangle the beginning angle.
     * @param arcangle the angular extent of the arc, relative to the start angle.
     * @see #drawOval
     */
    public synchronized void drawArc(int x, int y, int width, int height, int startangle, int arcangle) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", startangle: " + startangle + ", arcangle: " + arcangle);

        if (Math.abs(arcangle) >= 360) {
            drawOval(x, y, width, height);
            return;
        }
        if (width == 0 || height == 0 || arcangle == 0) {
            return;
        }
        if (arcangle < 0) {
            startangle = startangle + arcangle;
            arcangle = -arcangle;
        }
        if (width < 0) {
            x = x + width;
            width = -width;
        }
        if (height < 0) {
            y = y + height;
            height = -height;
        }

        double hheight = ((double) height) / 2;
        double hwidth = ((double) width) / 2;

        // The extra 0.5 makes the truncating casts below round to the nearest pixel.
        double cx = (double) x + hwidth + 0.5;
        double cy = (double) y + hheight + 0.5;

        double angle = Math.PI / 180;

        double currentangle = startangle * angle;

        int pxdiff = 5;

        // Increasing angles move toward larger y.
        int xp = (int) (Math.cos(currentangle) * hwidth + cx);
        int yp = (int) (Math.sin(currentangle) * hheight + cy);
        // One step per degree.
        for (int i = 0; i < arcangle; i++) {
            currentangle += angle;
            int xp2 = (int) (Math.cos(currentangle) * hwidth + cx);
            int yp2 = (int) (Math.sin(currentangle) * hheight + cy);

            int dx = Math.abs(xp2 - xp);
            int dy = Math.abs(yp2 - yp);

            // A new segment is drawn only once the end point has moved at least 5 pixels (dx +
            // dy), which keeps the line count low on small arcs.
            if (dx + dy >= pxdiff) {
                drawLine(xp, yp, xp2, yp2);
                xp = xp2;
                yp = yp2;
            }
        }
        currentangle += angle;
        int xp2 = (int) (Math.cos(currentangle) * hwidth + cx);
        int yp2 = (int) (Math.sin(currentangle) * hheight + cy);
        drawLine(xp, yp, xp2, yp2);
    }

    protected void drawBufferedImage(BufferedImage img, int x, int y) {
        ImageData data = img.getImageData();

        for (int yi = 0; yi < data.height; yi++) {
            for (int xi = 0; xi < data.width; xi++) {
                // Pixel values are used directly as ARGB colours, so one whose top byte is zero is
                // skipped by drawPixel as fully transparent.
                drawPixel(x + xi, y + yi, data.getPixel(xi, yi), m_backgroundColor, m_drawMode);
            }
        }
    }

    /**
     * Draws a character at the given position.
     *
     * @param c character to be drawn.
     * @param x x coordinate of the character.
     * @param y y coordinate of the character.
     * @return the width of the character.
     */
    public int drawChar(char c, int x, int y) {
        // -1 for width and height means the whole character is drawn.
        int width = drawString(String.valueOf(c), x, y, -1, -1, 0, 0);

        log.debug("c: " + c + ", x: " + x + ", y: " + y + " > return: " + width);
        return width;
    }

    /**
     * Returns the width of the given char; drawing with an anchor is not supported.
     *
     * @param c character to be drawn.
     * @param x x coordinate of the character.
     * @param y y coordinate of the character.
     * @param anchor the anchor used for positioning the character.
     * @return the width of the character
     * @see #drawString
     */
    public int drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);

        // The returned width comes from getTextWidth, which counts width + 1 + spacing, not from
        // drawing.
        int width = getTextWidth(new String(new char[]{c}));

        log.debug("c: " + c + ", x: " + x + ", y: " + y + ", anchor: " + anchor + " > return: " + width);
        return width;
    }

    /**
     * Draws an image at the given position.
     *
     * @param drawable The {@link Drawable} or Resource to draw.
     * @param x x coordinate of the image.
     * @param y y coordinate of the image.
     */
    public synchronized void drawImage(Object drawable, int x, int y) {
        log.debug("drawable: " + drawable + ", x: " + x + ", y: " + y);

        // -1 for width and height means the natural size of the drawable.
        drawImage(drawable, x, y, -1, -1, 0, 0);
    }

    /**
     * Draws an image using the given anchor.
     *
     * @param drawable the {@link Drawable} or Resource to draw.
     * @param x x coordinate of the image.
     * @param y y coordinate of the image.
     * @param anchor the anchor used for positioning the image.
     * @see #drawString(String, int, int, int)
     */
    public synchronized void drawImage(Object drawable, int x, int y, int anchor) {
        log.debug("drawable: " + drawable + ", x: " + x + ", y: " + y + ", anchor: " + anchor);
        // This overload draws nothing for null, unlike the seven-argument one, which fills the
        // rectangle.
        if (drawable == null) {
            return;
        } else if (drawable instanceof Resource) {
            // resources are not drawn with an anchor
        } else if (drawable instanceof BufferedImage) {
            // buffered images are not drawn with an anchor
        } else if (drawable instanceof Image) {
            Image img = (Image) drawable;
            // Only this overload adds the translation to the position itself.
            img.draw(this, x + m_translateX, y + m_translateY, anchor);

        } else if (drawable instanceof Drawable) {
            Drawable d = (Drawable) drawable;
            d.draw(this, x + m_translateX, y + m_translateY);
        }
    }

    /**
     * Draws a part of an image.
     *
     * @param drawable The {@link Drawable} or Resource to draw.
     * @param x x coordinate of the image.
     * @param y y coordinate of the image.
     * @param width the width of the image.
     * @param height width the height of the image.
     * @param xoff x coordinate of the visible part of the image.
     * @param yoff y coordinate of the visible part of the image.
     */
    public synchronized void drawImage(Object drawable, int x, int y, int width, int height, int xoff, int yoff) {
        log.debug("drawable: " + drawable + ", x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", xoff: " + xoff + ", yoff: " + yoff);

        if (width == 0 || height == 0) {
            return;
        }
        if (drawable == null) {
            // A null drawable fills the rectangle in the foreground colour.
            fillRect(x, y, width, height);
        } else if (drawable instanceof Resource) {
            drawResource((Resource) drawable, x, y, width, height, xoff, yoff);
        } else if (drawable instanceof String[]) {
            drawUTF8String((String[]) drawable, x, y, width, height, xoff, yoff);
        } else if (drawable instanceof String) {
            this.drawString((String) drawable, x, y, width, height, xoff, yoff);
        } else if (drawable instanceof BufferedImage) {
            // A BufferedImage is drawn whole at the offset position; width and height only matter
            // for the zero check above.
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
     * Loads an image in the JCIF-format with 1bit per pixel color depth into the image buffer.
     *
     * @param resource the {@link Resource} stored in the JCIF1-format.
     * @param x the x position where the image will be drawn.
     * @param y the y position where the image will be drawn.
     * @param width the width of the image.
     * @param height the height of the image.
     * @param xoff the x offset defining the part of the image to draw.
     * @param yoff the y offset defining the part of the image to draw.
     */
    private synchronized void drawJCIF1(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
        log.debug("resource: " + resource);

        // The clip is saved because clipRect below narrows it. It is restored after the try block,
        // so a read failure leaves no narrowed clip behind.
        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;
        try {
            int new_width = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);
            int new_height = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);

            if (height < 0) {
                height = new_height;
            }
            if (width < 0) {
                width = new_width;
            }

            this.clipRect(x, y, width, height);
            this.translate(-xoff, -yoff);
            // One-bit data is stored in horizontal bands of eight rows, with one byte per column
            // per band. Height 20 needs 3 bands, so width 10 needs 30 bytes.
            int rows = ((new_height % 8) == 0) ? (new_height / 8) : ((new_height / 8) + 1);
            byte[] data = new byte[new_width * rows];

            resource.read(data, 0, data.length);
            // Rewinding lets the same resource be drawn again.
            resource.seek(0, true);

            for (int yi = 0; yi < new_height; yi++) {
                for (int xi = 0; xi < new_width; xi++) {
                    if (xi >= xoff && yi >= yoff && xi - xoff < width && yi - yoff < height) {
                        // Bit (yi % 8) of the column's byte in band yi / 8 is the pixel, with bit
                        // 0 as the top row of the band.
                        if ((data[xi + (new_width * (yi / 8))] & (1 << (yi % 8))) != 0) {
                            drawPixel(xi + x, yi + y, m_foregroundColor, m_backgroundColor, m_drawMode);
                        } else if ((m_drawMode & 8) == 0) {
                            drawPixel(xi + x, yi + y, m_backgroundColor, m_foregroundColor, m_drawMode);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            String message = resourceBundle.getString("resource.error.drawing") + " '" + resource.getName() + "'!";
            logger.warn(message);
            rewind(resource);
        }
        translate(xoff, yoff);
        this.setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);
    }

    /**
     * Loads an image in the JCIF-format with 4bit per pixel color depth into the image buffer.
     *
     * @param resource the {@link Resource} stored in the JCIF4-format.
     * @param x the x position where the image will be drawn.
     * @param y the y position where the image will be drawn.
     * @param width the width of the image.
     * @param height the height of the image.
     * @param xoff the x offset defining the part of the image to draw.
     * @param yoff the y offset defining the part of the image to draw.
     */
    private synchronized void drawJCIF4(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
        log.debug("resource: " + resource);

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;
        try {
            int new_width = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);
            int new_height = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);

            if (height < 0) {
                height = new_height;
            }
            if (width < 0) {
                width = new_width;
            }

            log.debug("width: " + width + ", height: " + height);

            clipRect(x, y, width, height);
            translate(-xoff, -yoff);

            int colorIndex = resource.read();
            log.debug("colorIndex: " + colorIndex);
            // Palette entries equal to this low nibble are skipped when drawing, so they act as
            // transparent.
            int backgroundIndex = colorIndex & 0xf;

            int mode = resource.read();
            log.debug("mode: " + mode);

            boolean compressed = (mode & 1) == 1;
            boolean noPalette = (mode & 2) == 2;
            boolean transparent = (mode & 8) == 8;

            log.debug("compressed: " + compressed + ", noPalette: " + noPalette + ", transparent: " + transparent);

            RGB[] rgbs = new RGB[16];

            int palettebytes = 0;

            if (!noPalette) {
                for (int i = 0; i < 16 * 3; i = i + 3) {
                    int red = resource.read();
                    int green = resource.read();
                    int blue = resource.read();
                    rgbs[i / 3] = new RGB(red, green, blue);
                }
                palettebytes = 48;

                log.debug("palette loaded");
            }

            PaletteData palette = new PaletteData(rgbs);

            if (compressed) {
                // The 14 header bytes are 4 signature, 2 version, 2 bits, 2 width, 2 height, 1
                // colour index and 1 mode byte. The palette adds 48 more bytes (16 entries of 3)
                // unless the mode byte says there is none.
                byte[] imagedata = new byte[resource.length() - palettebytes - 14];
                resource.read(imagedata, 0, imagedata.length);

                ImageData data = new ImageData(new_width, new_height, 4, palette);

                int xi = 0;
                int yi = 0;
                int count, d;
                for (int c = 0; c < imagedata.length; c++) {
                    // Each compressed byte is a run: the high nibble is the count, where 0 means
                    // 16, and the low nibble is the palette index. 0x35 gives three pixels of
                    // index 5, and 0x07 gives sixteen pixels of index 7.
                    count = (imagedata[c] >> 4) & 0xf;
                    if (count == 0) {
                        count = 16;
                    }
                    d = (imagedata[c] & 0xf);
                    for (int k = 0; k < count; k++) {
                        data.setPixel(xi, yi, d);
                        xi++;
                    }
                    if (xi >= new_width) {
                        xi = 0;
                        yi++;
                        if (yi > new_height - 1) {
                            break;
                        }
                    }
                }
                int pixel;
                RGB rgb;
                int color;

                for (int xj = 0; xj < new_width; xj++) {
                    for (int yj = 0; yj < new_height; yj++) {
                        pixel = data.getPixel(xj, yj);
                        // Pixels with the background index are never drawn, whatever the
                        // transparency bit in the mode byte says.
                        if (pixel != backgroundIndex) {
                            rgb = palette.getRGB(pixel);
                            // -16777216 is 0xFF000000, so palette colours become opaque; RGB(255,
                            // 0, 0) becomes 0xFFFF0000.
                            color = -16777216 + (rgb.red << 16) + (rgb.green << 8) + rgb.blue;
                            // Passing the same colour twice makes draw mode bit 4 change nothing
                            // for image pixels.
                            drawPixel(x + xj, y + yj, color, color, m_drawMode);
                        }
                    }
                }
            } else {
                log.debug("uncompressed");
                // Inside this block m_image names the local byte array; drawPixel still writes to
                // the field.
                byte[] m_image = new byte[resource.length() - palettebytes - 14];
                resource.read(m_image, 0, m_image.length);

                log.debug("process");

                ImageData imagedata = new ImageData(new_width, new_height, 4, palette);

                int xi = 0;
                int yi = 0;

                int pixelpair;
                int pixel1, pixel2;
                for (int c = 0; c < m_image.length; c++) {
                    // Each byte holds two pixels with the high nibble first. On odd widths the low
                    // nibble of a row's last byte is dropped: width 5 uses 3 bytes per row.
                    pixelpair = m_image[c];
                    pixel1 = (pixelpair >> 4) & 0xf;
                    pixel2 = (pixelpair & 0xf);

                    imagedata.setPixel(xi, yi, pixel1);
                    xi++;

                    if (xi < new_width) {
                        imagedata.setPixel(xi, yi, pixel2);
                        xi++;
                    }
                    if (xi >= new_width) {
                        xi = 0;
                        yi++;
                        if (yi > new_height - 1) {
                            break;
                        }
                    }
                }
                int pixel;
                RGB rgb;
                int color;
                for (int xj = 0; xj < new_width; xj++) {
                    for (int yj = 0; yj < new_height; yj++) {
                        pixel = imagedata.getPixel(xj, yj);
                        if (pixel != backgroundIndex) {
                            rgb = palette.getRGB(pixel);
                            color = -16777216 + (rgb.red << 16) + (rgb.green << 8) + rgb.blue;
                            drawPixel(x + xj, y + yj, color, color, m_drawMode);
                        }
                    }
                }
            }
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
     * Loads an image in the JCIF-format with 8bit per pixel color depth into the image buffer.
     *
     * @param resource the {@link Resource} stored in the JCIF8-format.
     * @param x the x position where the image will be drawn.
     * @param y the y position where the image will be drawn.
     * @param width the width of the image.
     * @param height the height of the image.
     * @param xoff the x offset defining the part of the image to draw
     * @param yoff the y offset defining the part of the image to draw.
     */
    private synchronized void drawJCIF8(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
        log.debug("resource: " + resource);

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;
        try {
            int new_width = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);
            int new_height = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);

            if (height < 0) {
                height = new_height;
            }
            if (width < 0) {
                width = new_width;
            }

            this.clipRect(x, y, width, height);
            this.translate(-xoff, -yoff);
            // The stored count is one less than the number of entries, so 0 means one entry and
            // 255 means 256.
            int paletteLength = resource.read() + 1;
            // skip the remaining three header bytes
            resource.read();
            resource.read();
            resource.read();

            int[] rgbs = new int[paletteLength];

            for (int i = 0; i < paletteLength; i++) {
                // Palette entries are four bytes each in the order alpha, red, green, blue, so the
                // alpha byte is kept and decides blending in drawPixel.
                int alpha = resource.read();
                int red = resource.read();
                int green = resource.read();
                int blue = resource.read();
                rgbs[i] = (alpha << 24) + (red << 16) + (green << 8) + blue;
            }

            int sum = 0;
            int pixelcount = 0;
            int colorindex = 0;
            int index = 0;

            // Decoding ends once width * height pixels are produced or the data runs out; a final
            // run may go past that count.
            while (sum < new_width * new_height) {
                // A count above 127 starts a literal run of count - 127 indices, each read
                // separately; otherwise one index is repeated count + 1 times. 130 gives three
                // literal indices, and 4 gives five copies of the next index.
                pixelcount = resource.read();
                if (pixelcount < 0) {
                    break;
                }
                if (pixelcount > 127) {
                    pixelcount = pixelcount - 127;
                    for (int i = 0; i < pixelcount; i++) {
                        colorindex = resource.read();
                        // The running pixel index is laid out row by row: column index % new_width
                        // and row index / new_width.
                        drawPixel(x + (index % new_width), y + (index / new_width), rgbs[colorindex], rgbs[colorindex], m_drawMode);
                        index++;
                    }
                } else {
                    pixelcount = pixelcount + 1;
                    colorindex = resource.read();
                    for (int i = 0; i < pixelcount; i++) {
                        drawPixel(x + (index % new_width), y + (index / new_width), rgbs[colorindex], rgbs[colorindex], m_drawMode);
                        index++;
                    }
                }
                sum = sum + pixelcount;
            }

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
     * Loads an image in the JPG-format into the image buffer.
     *
     * @param resource the {@link Resource} stored in the JPG-format.
     * @param x the x position where the image will be drawn.
     * @param y the y position where the image will be drawn.
     * @param width the width of the image.
     * @param height the heigth of the image.
     * @param xoff the x offset defining the part of the image to draw.
     * @param yoff the y offset defining the part of the image to draw.
     */
    private synchronized void drawJPG(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
        log.debug("resource: " + resource);

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        // The JPEG is decoded before the clip and translation change, so a decoding failure
        // propagates with both left untouched.
        ImageData imageData = new ImageData(resource.getStream());

        if (height < 0) {
            height = imageData.height;
        }
        if (width < 0) {
            width = imageData.width;
        }

        this.clipRect(x, y, width, height);
        this.translate(-xoff, -yoff);
        for (int xi = 0; xi < imageData.width; xi++) {
            for (int yi = 0; yi < imageData.height; yi++) {
                int pixel = imageData.getPixel(xi, yi);
                RGB rgb = imageData.palette.getRGB(pixel);
                int color = -16777216 + (rgb.red << 16) + (rgb.green << 8) + rgb.blue;
                // JPEG pixels use draw mode 0, so they always replace the destination whatever the
                // current draw mode.
                drawPixel(x + xi, y + yi, color, color, 0);
            }
        }
        translate(xoff, yoff);

        setClip(oldclipx, oldclipy, oldclipWidth, oldclipHeight);

    }

    /**
     * Draws a line, using the current color.<br><br> The coordinates of the endpoints may be outside of the clipping
     * area, but the resulting image is restricted to the current clipping area.
     *
     * @param x1 the first point's <i>x</i> coordinate.
     * @param y1 the first point's <i>y</i> coordinate.
     * @param x2 the second point's <i>x</i> coordinate.
     * @param y2 the second point's <i>y</i> coordinate.
     */
    public void drawLine(int x1, int y1, int x2, int y2) {
        log.debug("x1: " + x1 + ", y1: " + y1 + ", x2: " + x2 + ", y2: " + y2);

        // Bresenham algorithm

        int dx = x2 - x1;
        int dy = y2 - y1;

        int x = x1;
        int y = y1;

        int ma;
        int mi;
        int c1;
        int c2;
        int error;

        // Only the cases with dx >= 0 are coded, because a negative dx swaps the endpoints below.
        if (dx >= 0) { // dx is positive
            if (dy >= 0) { // dy is positive
                if (dx >= dy) { // x-axis is the driving axis
                    ma = dx;
                    mi = dy;
                    c1 = 2 * mi;
                    // Bresenham with c1 = 2 * minor and c2 = 2 * minor - 2 * major. The line
                    // (0,0)-(4,2) sets (0,0), (1,1), (2,1), (3,2) and (4,2); both endpoints are
                    // included, and a zero-length line sets one pixel.
                    error = c1 - ma;
                    c2 = error - ma;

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
                } else { // y-axis is the driving axis
                    ma = dy;
                    mi = dx;
                    c1 = 2 * mi;
                    error = c1 - ma;
                    c2 = error - ma;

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
            } else { // dy is negative
                if (dx >= Math.abs(dy)) { // x-axis is the driving axis
                    ma = dx;
                    mi = dy;
                    // minor is negative here, so the sign is flipped to keep c1 positive.
                    c1 = -2 * mi;
                    error = c1 - ma;
                    c2 = error - ma;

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
                } else { // y-axis is the driving axis
                    ma = dy;
                    mi = dx;
                    c1 = 2 * mi;
                    // major is negative here, so adding it subtracts |dy|, mirroring the positive
                    // case.
                    error = c1 + ma;
                    c2 = error + ma;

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
        } else { // dx is negative
            drawLine(x2, y2, x1, y1);
        }

    }

    /**
     * Draws the outline of a circle or ellipse covering the specified rectangle, using the current color. The resulting
     * circle or ellipse covers an area width pixels wide by height pixels tall.
     *
     * @param x the x coordinate of the upper-left corner of the circle or ellipse.
     * @param y the y coordinate of the upper-left corner of the circle or ellipse.
     * @param width the width of the circle or ellipse.
     * @param height the height of the circle or ellipse.
     */
    public void drawOval(int x, int y, int width, int height) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
        drawOvalSegments(x, y, width, height, width, height);
    }

    /**
     * Draws a horizontal line.
     * 
     * @param x the x coordinate of the left end of the line.
     * @param y the y coordinate of the line.
     * @param w the number of pixels of the width of the line.
     */
    private void drawLineHorizontal(int x, int y, int w) {
        // Zero width still sets one pixel.
        if (w == 0) {
            setPixel(x, y);
        } else {
            if (!isClipRectEmpty()) {
                // draw only visible part of line
                if (y >= m_clipY && y < m_clipY + m_clipHeight) {
                    int sx = Math.max(x, m_clipX);
                    // The span is trimmed to the clip beforehand so drawLine does not step through
                    // invisible pixels. x 5 with w 3 covers 5 to 7; a negative w draws nothing.
                    int ex = Math.min(x + w, m_clipX + m_clipWidth) - 1;
                    if (ex >= sx) {
                        drawLine(sx, y, ex, y);
                    }
                }
            }
        }
    }

    /**
     * Draws a vertical line.
     * 
     * @param x the x coordinate of the line.
     * @param y the y coordinate of the top end of the line.
     * @param h the number of pixels of the height of the line.
     */
    private void drawLineVertical(int x, int y, int h) {
        if (h == 0) {
            setPixel(x, y);
        } else {
            if (!isClipRectEmpty()) {
                // draw only visible part of line
                if (x >= m_clipX && x < m_clipX + m_clipWidth) {
                    int sy = Math.max(y, m_clipY);
                    int ey = Math.min(y + h, m_clipY + m_clipHeight) - 1;
                    if (ey >= sy) {
                        drawLine(x, sy, x, ey);
                    }
                }
            }
        }
    }

    /**
     * Draws an arc around all sides of the given rectangular area.
     *
     * @param cx the x coordinate of the (outside) center of the arc.
     * @param cy the y coordinate of the (outside) center of the arc.
     * @param cwidth the width of the block in which the arc is to be drawn.
     * @param cheight the height of the block in which the arc is to be drawn.
     * @param arcwidth the width of the arc.
     * @param archeight the height of the arc.
     */
    private void drawOvalSegments(int cx, int cy, int cwidth, int cheight, int arcwidth, int archeight) {
        int x = 0;
        int y = 0;
        int xslope = 0;
        int yslope = 0;
        int a = 0;
        int b = 0;
        int bsqr = 0;
        int asqr = 0;
        int fmid = 0;
        int x2 = 0;
        int y2 = 0;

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
        // A one-pixel-wide box cannot hold mirrored arcs, so it becomes a straight line.
        if (cwidth == 1) {
            drawLineVertical(cx, cy, cheight);
            return;
        }
        if (cheight == 1) {
            drawLineHorizontal(cx, cy, cwidth);
            return;
        }

        // The arc radii are capped at half the box, so drawOval, which passes the full size,
        // always gets a whole ellipse; width 11 gives a radius of 5.
        if (arcwidth * 2 > cwidth) {
            arcwidth = cwidth >> 1;
        }
        if (archeight * 2 > cheight) {
            archeight = cheight >> 1;
        }

        // x2 and y2 are the inclusive far corners that the four mirrored points are measured from.
        x2 = cx + cwidth - 1;
        y2 = cy + cheight - 1;

        a = arcwidth;
        b = archeight;

        asqr = a * a;
        bsqr = b * b;

        // 2 * b^2 * a must fit in an int. With a = b = 1100 it is about 2.66 billion, past
        // Integer.MAX_VALUE.
        xslope = ((bsqr * a) << 1);
        yslope = 0;
        fmid = asqr - (xslope >> 1) + (bsqr >> 2);

        x = 0;
        y = b;
        // Region 1 steps y every time and x when fmid >= 0, until the y slope catches up with the
        // x slope. The shifts stand in for the half and quarter fractions of the midpoint test.
        while (xslope > yslope) {
            setPixel(cx + x, cy + y);
            setPixel(cx + x, y2 - y);
            setPixel(x2 - x, cy + y);
            setPixel(x2 - x, y2 - y);
            y--;
            yslope = yslope + (asqr << 1);
            if (fmid >= 0) {
                x++;
                xslope = xslope - (bsqr << 1);
                fmid = fmid - xslope;
            }
            fmid = fmid + yslope + asqr;
        }

        fmid = fmid + ((bsqr - asqr) >> 1) + ((bsqr - asqr) >> 2) - ((yslope + xslope) >> 1);
        // Region 2 steps x every time and y when fmid < 0, until xslope turns negative, meaning x
        // has passed the radius.
        while (xslope >= 0) {
            setPixel(cx + x, cy + y);
            setPixel(cx + x, y2 - y);
            setPixel(x2 - x, cy + y);
            setPixel(x2 - x, y2 - y);
            x++;
            xslope = xslope - (bsqr << 1);
            if (fmid < 0) {
                y--;
                yslope = yslope + (asqr << 1);
                fmid = fmid + yslope;
            }
            fmid = fmid + bsqr - xslope;
        }
    }

    /**
     * Draws a single pixel at the given x,y coordinates.
     */
    private void drawPixel(int x, int y, int fgcolor, int bgcolor, int drawMode) {

        // Draw mode bit 4 paints with the second colour instead of the first. That is why every
        // caller passes the opposite colour as bgcolor, so the bit inverts foreground and
        // background.
        if ((drawMode & 4) != 0) {
            fgcolor = bgcolor;
        }
        // The clip test uses coordinates before translation, and the translation is added only
        // afterwards. This works because translate() shifts the clip the opposite way, so the clip
        // keeps covering the same buffer pixels.
        if (x < m_clipX || y < m_clipY || x >= m_clipX + m_clipWidth || y >= m_clipY + m_clipHeight) {
            return;
        }

        x += m_translateX;
        y += m_translateY;

        // The low three bits minus the inverse bit 4 leave a value from 0 to 3: 0 replaces, 1
        // ANDs, 2 ORs and 3 XORs the destination. Bit 8, which leaves background pixels undrawn,
        // is handled by the callers.
        int basicdrawmode = (drawMode & DRAWMODEMASK) & ~4;

        // The destination is read before blending because both alpha blending and the AND, OR and
        // XOR modes combine with it.
        int pixel = m_image.getPixel(x, y);

        int alpha = (fgcolor >> 24) & 0xff;

        // A colour whose top byte is zero is fully transparent and changes nothing, in every draw
        // mode, so colours must carry a non-zero alpha byte; setColor(0xFF0000) draws nothing,
        // while setColor(0xFFFF0000) draws opaque red.
        if (alpha == 0) {
            return;
        }
        if (alpha != 0xff) {
            int red = (fgcolor >> 16) & 0xff;
            int green = (fgcolor >> 8) & 0xff;
            int blue = (fgcolor >> 0) & 0xff;

            int dalpha = (pixel >> 24) & 0xff;
            int dred = (pixel >> 16) & 0xff;
            int dgreen = (pixel >> 8) & 0xff;
            int dblue = (pixel >> 0) & 0xff;

            // Each channel is blended as (dst * (255 - a) + src * a) / 255, and the result is
            // opaque unless the destination was fully transparent. For example, 0x80FF0000 over
            // 0xFF0000FF gives red 32640 / 255 = 128 and blue 32385 / 255 = 127, so the result is
            // 0xFF80007F.
            fgcolor = ((dalpha == 0 ? alpha << 24 : 0xff << 24)) | ((dred * (255 - alpha) + red * alpha) / 255 << 16) | ((dgreen * (255 - alpha) + green * alpha) / 255 << 8) | ((dblue * (255 - alpha) + blue * alpha) / 255);

        }

        switch (basicdrawmode) {
            case 0:
                pixel = fgcolor;
                break;
            case 1:
                pixel = pixel & fgcolor;
                break;
            case 2:
                pixel = pixel | fgcolor;
                break;
            case 3:
                pixel = pixel ^ fgcolor;
                break;
            default:
                pixel = fgcolor;
        }
        m_image.drawPixel(x, y, pixel);

    }

    /**
     * Draws a closed polygon using the current color. The polygon is closed by a line between the last and the first
     * point. Note: for efficiency this will not actually create a Polygon object. Instead, it
     * will loop around the arrays and manually draw lines.
     *
     * @param xPoints the x coordinates of the points.
     * @param yPoints the y coordinates of the points.
     * @param nPoints the total number of points.
     */
    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        log.debug("xPoints: " + LogUtil.arrayToString(xPoints) + ", yPoints: " + LogUtil.arrayToString(yPoints) + ", nPoints: " + nPoints);

        for (int i = 0; i < nPoints - 1; i++) {
            drawLine(xPoints[i], yPoints[i], xPoints[i + 1], yPoints[i + 1]);
        }
        // The closing segment from the first to the last point is always drawn; nPoints must be at
        // least 1.
        drawLine(xPoints[0], yPoints[0], xPoints[nPoints - 1], yPoints[nPoints - 1]);
    }

    /**
     * Draws a sequence of connected lines defined by arrays of <i>x</i> and <i>y</i> coordinates.<br><br> Each pair of
     * (x, y) coordinates defines the end points of a line segment. The figure is not closed if the first point
     * different from the last point.<br><br> The figure may not be rectilinear. The area inside the polyline is not
     * filled.<br><br> Note: for efficiency this will not actually create a Polyline object. Instead, it will loop
     * around the arrays and manually draw lines.
     *
     * @param xPoints an array with the <i>x</i> coordinates of each point.
     * @param yPoints an array with the <i>y</i> coordinates of each point.
     * @param nPoints the total number of points.
     */
    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        log.debug("xPoints: " + LogUtil.arrayToString(xPoints) + ", yPoints: " + LogUtil.arrayToString(yPoints) + ", nPoints: " + nPoints);

        for (int i = 0; i < nPoints - 1; i++) {
            drawLine(xPoints[i], yPoints[i], xPoints[i + 1], yPoints[i + 1]);
        }
    }

    /**
     * Draws the outline of a rectangle using the current color on the graphics context The resulting rectangle covers
     * an area width pixels wide by height pixels tall.
     *
     * @param x the x coordinate of the rectangle to be drawn.
     * @param y the y coordinate of the rectangle to be drawn.
     * @param width the width of the rectangle to be drawn.
     * @param height the height of the rectangle to be drawn.
     * @see #fillRect
     * @see #clearRect
     */
    public void drawRect(int x, int y, int width, int height) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);

        // Each side leaves out one end so every corner is drawn once, which keeps corners visible
        // in XOR mode. A 4x3 rectangle sets 3 + 2 + 2 + 3 = 10 pixels, the exact perimeter.
        drawLine(x, y, x + width - 2, y);
        drawLine(x, y + 1, x, y + height - 1);
        drawLine(x + width - 1, y, x + width - 1, y + height - 2);
        drawLine(x + 1, y + height - 1, x + width - 1, y + height - 1);
    }

    /**
     * Loads an image from a {@link Resource} into the given graphics.
     *
     * @param resource the {@link Resource} to be loaded
     * @param x the x position where the image will be drawn.
     * @param y the y position where the image will be drawn.
     * @param width the width of the image.
     * @param height the heigth of the image.
     * @param xoff the x offset defining the part of the image to draw.
     * @param yoff the y offset defining the part of the image to draw.
     */
    private synchronized void drawResource(Resource resource, int x1, int y1, int width, int height, int xoff, int yoff) {
        log.debug("resource: " + resource + ", x: " + x1 + ", y: " + y1);

        // The extension test is case-sensitive, so a name ending in .JPG is read as JCIF.
        if (resource.getName().endsWith(".jpg") || resource.getName().endsWith(".jpeg")) {
            drawJPG(resource, x1, y1, width, height, xoff, yoff);
        } else {
            try {
                // check if the file has the correct format
                int J = resource.read();
                int C = resource.read();
                int I = resource.read();
                int F = resource.read();

                if (J == 74 && C == 67 && I == 73 && F == 70) {
                    resource.read(); // Version high
                    resource.read(); // Version low
                    // The bits per pixel are stored big-endian. The stream is now eight bytes in,
                    // right before the width and height that each drawJCIF reader reads first, so
                    // nothing may be read in between.
                    int bits = (resource.read() << 8) | resource.read(); // Bits per pixel

                    if (bits == 1) {
                        drawJCIF1(resource, x1, y1, width, height, xoff, yoff);
                    } else if (bits == 4) {
                        drawJCIF4(resource, x1, y1, width, height, xoff, yoff);
                    } else if (bits == 8) {
                        drawJCIF8(resource, x1, y1, width, height, xoff, yoff);
                    } else {
                        String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'! " + resourceBundle.getString("resource.unsupported.format") + "!";
                        logger.error(message);
                        // Rewinding lets the rejected resource be read again from the start.
                        resource.seek(0, true);
                    }
                } else {
                    String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'! " + resourceBundle.getString("resource.unsupported.format") + "!";
                    logger.error(message);
                    resource.seek(0, true);
                }
            } catch (Exception e) {
                String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'!";
                logger.error(message);
            }
        }

    }

    /**
     * Draws the outline of the specified rounded corner rectangle using the current color on the graphics context.<br>
     * <br> The resulting rectangle covers an area width pixels wide by height pixels tall.
     *
     * @param x the x coordinate of the rectangle to be drawn.
     * @param y the y coordinate of the rectangle to be drawn.
     * @param width the width of the rectangle to be drawn.
     * @param height the height of the rectangle to be drawn.
     * @param arcWidth the horizontal diameter of the arc at the four corners.
     * @param arcHeight the vertical diameter of the arc at the four corners.
     */
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", arcWidth: " + arcWidth + ", arcHeight: " + arcHeight);
        int iw = 0;
        int ih = 0;

        if (arcWidth <= 0 || arcHeight <= 0) {
            drawRect(x, y, width, height);
            return;
        }
        // Arc sizes are raised by one before use, so the straight edges start arcWidth + 1 from
        // the corner. Width 20 with arcWidth 4 draws the top edge from x + 5 to x + 15.
        arcWidth = arcWidth + 1;
        arcHeight = arcHeight + 1;
        drawOvalSegments(x, y, width, height, arcWidth, arcHeight);

        iw = width - (arcWidth << 1);
        ih = height - (arcHeight << 1);

        if (iw > 0) {
            drawLine(x + arcWidth, y, x + width - arcWidth, y);
            drawLine(x + arcWidth, y + height - 1, x + width - arcWidth, y + height - 1);
        }
        if (ih > 0) {
            drawLine(x, y + arcHeight, x, y + height - arcHeight);
            drawLine(x + width - 1, y + arcHeight, x + width - 1, y + height - arcHeight);
        }
    }

    /**
     * Draws the specified String using the current color and current font. The upper left corner of the leftmost
     * character is at position (x, y) in the graphics context's local coordinate.
     *
     * @param s the string
     * @param x the x coordinates.
     * @param y the y coordinates.
     * @return the width of the string
     */
    public int drawString(String s, int x, int y) {
        int width = drawString(s, x, y, -1, -1, 0, 0);

        log.debug("s: " + s + ", x: " + x + ", y: " + y + " > return: " + width);
        return width;
    }

    /**
     * Only logs the call; drawing a {@link String} with an anchor is not supported.
     *
     * @param s the {@link String} to be drawn
     * @param x the x coordinates of the string.
     * @param y the y coordinates of the string.
     * @param anchor the anchor used for positioning the string.
     */
    public void drawString(String s, int x, int y, int anchor) {
        log.debug("s: " + s + ", x: " + x + ", y: " + y + ", anchor: " + anchor);
    }

    /**
     * Draws a part of the string.
     *
     * @param str the string.
     * @param x the x coordinate of the string.
     * @param y the y coordinate of the string.
     * @param width the width of the displayed part of the string.
     * @param height the height of the displayed part of the string.
     * @param xoff the x offset of the string.
     * @param yoff the y offset of the string.
     * @return the length of the string drawn
     */
    public int drawString(String str, int x1, int y1, int width, int height, int xoff, int yoff) {
        int l = str.length();
        int xcount = 0;
        int ycount = 0;

        // A width or height of -1 means unbounded; anything below -1 draws nothing and returns 0.
        if (width < -1) {
            return 0;
        }
        if (height < -1) {
            return 0;
        }

        for (int i = 0; i < l; i++) {
            // Letters are looked up per char here, unlike getTextWidth, which combines surrogate
            // pairs into one code point.
            int c = str.charAt(i);

            Letter letter = m_font.getLetter(c);

            // Letters that are missing or have no width are skipped entirely and take up no
            // spacing either.
            if (letter == null || letter.getWidth() <= 0)
                continue;

            int w = letter.getWidth();
            int h = letter.getSize();

            int leftXoff = letter.getLeft();

            // Running x up to w inclusive adds one blank column after every letter. A letter of
            // width 5 with spacing 1 therefore takes 7 columns, matching the width + 1 + spacing
            // counted by getTextWidth.
            for (int x = 0; x <= w; x++) {
                ycount = 0;

                for (int y = 0; y < h; y++) {
                    boolean pixel = false;

                    if (x < w) {
                        pixel = letter.getPixels()[x + leftXoff][y];
                    }

                    // Only pixels inside the window starting at (xoff, yoff) with the given width
                    // and height are drawn; the rest only advance the counters.
                    if (xcount >= xoff && (width < 0 || xcount - xoff < width) && (height < 0 || ycount - yoff < height) && ycount >= yoff) {
                        if (pixel) {
                            drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_foregroundColor, m_backgroundColor, m_drawMode);
                        } else if ((m_drawMode & 8) == 0) {
                            drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_backgroundColor, m_foregroundColor, m_drawMode);
                        }
                    }
                    ycount++;
                }
                xcount++;
            }

            // Spacing columns are painted in the background colour unless draw mode bit 8 is set,
            // in which case they are only skipped.
            if ((m_drawMode & 8) == 0) {
                for (int x = m_font.getSpacing(); x > 0; x--) {
                    ycount = 0;

                    for (int y = 0; y < h; y++) {
                        if (xcount >= xoff && (width < 0 || xcount - xoff < width) && (height < 0 || ycount - yoff < height) && ycount >= yoff) {
                            drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_backgroundColor, m_foregroundColor, m_drawMode);
                        }
                        ycount++;
                    }
                    xcount++;
                }
            } else {
                xcount += m_font.getSpacing();
            }
        }
        // The result is the total advance minus the horizontal offset, not the width actually
        // painted.
        int stringWidth = xcount - xoff;
        log.debug("str: " + str + ", x: " + x1 + ", y: " + y1 + ", width: " + width + ", height: " + height + ", xoff: " + xoff + ", yoff: " + yoff + " > return: " + stringWidth);
        return stringWidth;
    }

    /**
     * Loads an array of utf-8 strings in the grapics context `buffer`.
     *
     * @param str the array of utf-8 strings
     * @param x the x position where the first char of the string array will be drawn
     * @param y the y position where the first char of the string array will be drawn
     * @param width the width of the part of the string to draw
     * @param height the height of the part of the string to draw
     * @param xoff the xoffset of the part of the string to draw
     * @param yoff the yoffset of the part of the string to draw
     */
    private void drawUTF8String(String[] str, int x1, int y1, int width, int height, int xoff, int yoff) {
        // Each char of a row string covers two pixel columns and each string covers an eight-row
        // band, so the natural size is twice the char count by eight times the string count.
        int w = (str[0].length() << 1);
        if (width == -1) {
            width = w;
        }
        if (height == -1) {
            height = str.length << 3;
        }
        // The end band is exclusive. It is every band when the window reaches the bottom,
        // otherwise (yoff + height) rounded up to a whole band: yoff 3 and height 10 give 2 bands.
        int y2 = (((yoff + height) >= (str.length << 3)) ? (str.length) : ((yoff + height + 7) >> 3));

        int minXCount = (xoff >> 1);
        int maxXCount = ((((width + ((xoff % 2) + 1)) >> 1) + minXCount));
        if (maxXCount > (w >> 1)) {
            maxXCount = (w >> 1);
        }

        // An odd xoff starts one pixel left so the right column of the first char lands on x1; the
        // check against x1 below suppresses its left column.
        int startX = (x1 - (xoff % 2));

        for (int rows = (yoff >> 3); rows < y2; rows++) {
            int x = (startX);
            for (int cols = minXCount; cols < maxXCount; cols++) {
                char c = str[rows].charAt(cols);
                int yoffset = (((rows == (yoff >> 3)) ? (yoff & 0x7) : 0));
                // The last band stops early so the total drawn rows equal height. With yoff 3,
                // height 10 and 2 bands, yend is 8 - (16 - 13) = 5, so rows 3-7 of band 0 plus
                // rows 0-4 of band 1 make 10 rows.
                int yend = (rows == (y2 - 1) ? Math.min(8, 8 - ((y2 << 3) - (yoff + height))) : 8);
                int y = (y1 - yoff + yoffset + (rows << 3));
                for (int row = yoffset; row < yend; row++) {
                    // The high byte holds the left column and the low byte the right column, with
                    // bit n as row n of the band.
                    boolean leftPixel = ((c & (1 << (row + 8))) != 0);
                    boolean rightPixel = ((c & (1 << (row))) != 0);
                    if (x >= x1) {
                        if (leftPixel) {
                            drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
                        } else {
                            drawPixel(x, y, m_backgroundColor, m_foregroundColor, m_drawMode);
                        }
                    }
                    // The right column is dropped once it passes the window's right edge;
                    // background pixels are always painted here, whatever bit 8 says.
                    if ((x + 1) < (x1 + width)) {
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
     * Fills a circular or elliptical arc covering the specified rectangle.<br><br> The resulting arc begins at the
     * <code>startangle</code> and extends for <code>arcangle</code> degrees. Angles are interpreted such that 0 degrees
     * is at the 3 o'clock position.<br><br> The center of the arc is the center of the rectangle whose origin is (x,
     * y) and whose size is specified by the <code>width</code> and <code>height</code> arguments.<br><br> The resulting
     * arc covers an area <code>width + 1</code> pixels wide by <code>height +1</code> pixels tall.
     *
     * @param x the x coordinate of the upper-left corner of the arc to be filled.
     * @param y the y coordinate of the upper-left corner of the arc to be filled.
     * @param width the width of the arc to be filled.
     * @param height the height of the arc to be filled.
     * @param startangle the beginning angle.
     * @param arcangle the angular extent of the arc, relative to the start angle.
     * @see #fillOval
     */
    public synchronized void fillArc(int x, int y, int width, int height, int startangle, int arcangle) {
        log.debug("x: " + x + ", y: " + y + ", " + "width: " + width + ", height: " + height + ", startangle: " + startangle + ", arcangle: " + arcangle);
        if (Math.abs(arcangle) >= 360) {
            fillOval(x, y, width, height);
            return;
        }
        if (width == 0 || height == 0 || arcangle == 0) {
            return;
        }
        if (width < 0) {
            x = x + width;
            width = -width;
        }
        if (height < 0) {
            y = y + height;
            height = -height;
        }

        double hheight = ((double) height) / 2;
        double hwidth = ((double) width) / 2;

        if (arcangle < 0) {
            startangle = startangle + arcangle;
            arcangle = -arcangle;
        }

        double cx = (double) x + hwidth;
        double cy = (double) y + hheight;
        double angle = Math.PI / 180;

        double currentangle = startangle * angle;

        int pxdiff = 5;
        int nrofpoints = 0;
        // The point arrays depend on arcangle, so arcangle must not be negative.
        int[] xpoints = new int[arcangle + 2];
        int[] ypoints = new int[arcangle + 2];

        // The centre as first vertex turns the arc into a pie slice for fillPolygon.
        xpoints[nrofpoints] = (int) (cx);
        ypoints[nrofpoints++] = (int) (cy);

        xpoints[nrofpoints] = (int) (Math.cos(currentangle) * hwidth + cx);
        ypoints[nrofpoints++] = (int) (Math.sin(currentangle) * hheight + cy);
        for (int i = 0; i < arcangle; i++) {
            currentangle += angle;
            int xp = (int) (Math.cos(currentangle) * hwidth + cx);
            int yp = (int) (Math.sin(currentangle) * hheight + cy);

            int dx = Math.abs(xpoints[nrofpoints - 1] - xp);
            int dy = Math.abs(ypoints[nrofpoints - 1] - yp);

            if (dx + dy >= pxdiff) {
                xpoints[nrofpoints] = xp;
                ypoints[nrofpoints++] = yp;
            }
        }
        currentangle += angle;
        xpoints[nrofpoints] = (int) (Math.cos(currentangle) * hwidth + cx);
        ypoints[nrofpoints++] = (int) (Math.sin(currentangle) * hheight + cy);

        fillPolygon(xpoints, ypoints, nrofpoints);
    }

    /**
     * Fills an oval using the current color.
     *
     * @param x the x coordinate of the upper left corner of the oval to be filled.
     * @param y the y coordinate of the upper left corner of the oval to be filled.
     * @param width the width of the oval to be filled.
     * @param height the height of the oval to be filled.
     */
    public void fillOval(int x, int y, int width, int height) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
        fillOvalSegments(x, y, width, height, width, height);
    }

    /**
     * Fills an arc around all sides of the given rectangular area.
     *
     * @param cx the x coordinate of the (outside) center of the arc.
     * @param cy the y coordinate of the (outside) center of the arc.
     * @param cwidth the width of the block in which the arc is to be drawn.
     * @param cheight the height of the block in which the arc is to be drawn.
     * @param arcwidth the width of the arc.
     * @param archeight the height of the arc.
     */
    private void fillOvalSegments(int cx, int cy, int cwidth, int cheight, int arcwidth, int archeight) {
        int x = 0;
        int y = 0;
        int xslope = 0;
        int yslope = 0;
        int a = 0;
        int b = 0;
        int bsqr = 0;
        int asqr = 0;
        int fmid = 0;
        int x2 = 0;
        int y2 = 0;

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
        }
        if (cheight == 1) {
            drawLineHorizontal(cx, cy, cwidth);
            return;
        }

        if (arcwidth * 2 > cwidth) {
            arcwidth = cwidth >> 1;
        }
        if (archeight * 2 > cheight) {
            archeight = cheight >> 1;
        }

        x2 = cx + cwidth - 1;
        y2 = cy + cheight - 1;

        a = arcwidth;
        b = archeight;

        asqr = a * a;
        bsqr = b * b;

        xslope = ((bsqr * a) << 1);
        yslope = 0;
        fmid = asqr - (xslope >> 1) + (bsqr >> 2);

        x = 0;
        y = b;
        while (xslope > yslope) {
            // Each region 1 step fills the whole row between the mirrored points, at both the top
            // and the bottom.
            drawLine(cx + x, cy + y, x2 - x, cy + y);
            drawLine(cx + x, y2 - y, x2 - x, y2 - y);
            y--;
            yslope = yslope + (asqr << 1);
            if (fmid >= 0) {
                x++;
                xslope = xslope - (bsqr << 1);
                fmid = fmid - xslope;
            }
            fmid = fmid + yslope + asqr;
        }
        drawLine(cx + x, cy + y, x2 - x, cy + y);
        drawLine(cx + x, y2 - y, x2 - x, y2 - y);
        fmid = fmid + ((bsqr - asqr) >> 1) + ((bsqr - asqr) >> 2) - ((yslope + xslope) >> 1);
        while (xslope >= 0) {
            x++;
            xslope = xslope - (bsqr << 1);
            if (fmid < 0) {
                y--;
                // Region 2 draws rows only when y changes, so a row is not filled twice, which
                // matters in XOR mode.
                drawLine(cx + x, cy + y, x2 - x, cy + y);
                drawLine(cx + x, y2 - y, x2 - x, y2 - y);
                yslope = yslope + (asqr << 1);
                fmid = fmid + yslope;
            }
            fmid = fmid + bsqr - xslope;
        }
    }

    /**
     * Fills the polygon defined by the specified points and the current colour.
     *
     * @param xPoints the <i>x</i> coordinates of each point.
     * @param yPoints the <i>y</i> coordinates of each point.
     * @param nPoints the total number of points.
     * @see #drawPolygon
     */
    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        log.debug("xPoints: " + LogUtil.arrayToString(xPoints) + ", yPoints: " + LogUtil.arrayToString(yPoints) + ", nPoints: " + nPoints);

        // Scanline fill algorithm to fill the interior of arbitrary polygons.
        // The polygon is a (int) x (int) polygon.

        // Insert edges from polygon (not contained in last segment).
        // Do this by adding all edges to "edge"-vector (i=0..nrofedges)

        int nrofedges = nPoints;

        Edge[] edges = new Edge[nrofedges + 1]; // 1 extra slot for the dummy edge

        int ymin = yPoints[0];
        int ymax = ymin;
        int edgecounter = 0;

        for (int i = 0; i < nrofedges; i++) {
            int x1 = xPoints[i];
            int y1 = yPoints[i];
            // The modulo wraps the last edge back to the first point, so the polygon is always
            // closed. nPoints must be at least 1, or the first yPoints access fails.
            int x2 = xPoints[(i + 1) % nrofedges];
            int y2 = yPoints[(i + 1) % nrofedges];

            ymin = Math.min(ymin, y2);
            ymax = Math.max(ymax, y2);

            // horizontal edges are skipped
            if (y1 != y2) {
                Edge e = new Edge();
                // Each edge is stored top-down so that y_top is its smallest y and delta_y is
                // positive.
                if (y1 > y2) {
                    int xtemp = x1;
                    int ytemp = y1; // make sure that (x1,y1) is the point
                    // with the smallest y.
                    x1 = x2;
                    y1 = y2;
                    x2 = xtemp;
                    y2 = ytemp;
                }
                e.y_top = y1;
                e.delta_y = (y2 - y1);
                e.delta_x = (double) (x2 - x1) / e.delta_y;
                // x_int starts half a row's slope in from the top vertex, so every row is sampled
                // at its centre. The edge (0,0)-(10,5) gets delta_x 2 and x_int 1.
                e.x_int = x1 + (e.delta_x * 0.5);

                edges[edgecounter] = e;
                edgecounter++;
            }
        }
        // EDGE TABLE SORT
        // edges[] must be sorted *ascending* y_top.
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

        // Add at end of all edges an dummy-edge with y_top greater than ymax
        // (prevent ArrayOutOfBounds)
        edges[edgecounter] = new Edge();
        // The sentinel's y_top of ymax + 1 is never reached by the row loop, so the activation
        // loop stops on it instead of running past the last edge.
        edges[edgecounter].y_top = ymax + 1; // +1 so that the activation loop
        // stops before running past the end
        edgecounter++;

        // FILL THE POLYGON
        int edgep1 = 0, edgep2 = 0;
        // Edges in [edgep1, edgep2) are active on the current row. Those before edgep1 are
        // finished, and those from edgep2 on have not been reached yet.
        for (int y = ymin; y <= ymax; y++) {
            // Check, if previously added edges may be "thrown away".
            for (int ec = edgep1; ec < edgep2; ec++) {
                Edge e = edges[ec];
                if (e.status == Edge.ACTIVE) {
                    // An edge stops at its bottom row, which is excluded, so a vertex shared by
                    // two edges is crossed only once and spans keep pairing up.
                    if (e.y_top + e.delta_y <= y) {
                        e.status = Edge.FINISHED; // no longer active.
                        if (ec != edgep1) {
                            edges[ec] = edges[edgep1];
                            edges[edgep1] = e; // throw edge into "finished
                            // zone" by switching with
                            // first edge.
                        }
                        edgep1++; // culling
                    } else {
                        // Only edges already active on an earlier row are advanced here, so an
                        // edge keeps its first-row x on the row it becomes active.
                        e.x_int = e.x_int + e.delta_x; // calculate new x
                        // intersection. (INNER
                        // LOOP!!!)
                    }
                }
            }

            // Check if new edges have to be added - or some other edges
            // activated.
            Edge e;
            for (e = edges[edgep2]; e.y_top <= y; e = edges[edgep2]) {
                e.status = Edge.ACTIVE;
                edgep2++;
            }

            // ACTIVE-ELEMENT SORT
            boolean sorted1 = false;
            // Active edges are reordered by their current x after every row because crossing edges
            // swap places. The pass restarts after each swap.
            while (!sorted1) {
                sorted1 = true;
                for (int i = edgep1; i < edgep2 - 1; i++) {
                    if (edges[i].x_int > edges[i + 1].x_int) {
                        Edge te = edges[i + 1];
                        edges[i + 1] = edges[i];
                        edges[i] = te;
                        sorted1 = false;
                        break;
                    }
                }
            }

            // Now every 2 active edges make a span.
            for (int i = edgep1; i < edgep2; i += 2) {
                int x1 = (int) (edges[i].x_int + 0.5);
                // The span passed on is x2 - x1 wide, and drawLineHorizontal fills x1 through x2 -
                // 1. Crossings at 2.3 and 7.6 round to 2 and 8, which fills pixels 2 to 7.
                drawLineHorizontal(x1, y, (int) (edges[i + 1].x_int + 0.5) - x1);
            }
        }
    }

    /**
     * Fills the specified rectangle.
     *
     * @param x the x coordinate of the rectangle to be filled.
     * @param y the y coordinate of the rectangle to be filled.
     * @param width the width of the rectangle to be filled.
     * @param height the height of the rectangle to be filled.
     * @see #drawRect
     * @see #clearRect
     */
    public void fillRect(int x, int y, int width, int height) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);

        for (int xi = 0; xi < width; xi++) {
            for (int yi = 0; yi < height; yi++) {
                // Draw mode bit 4 swaps in the background colour; a non-positive size draws
                // nothing.
                drawPixel(x + xi, y + yi, m_foregroundColor, m_backgroundColor, m_drawMode);
            }
        }
    }

    /**
     * Fills the specified rounded corner rectangle with the current color and filling style.
     *
     * @param x the x coordinate of the rectangle to be filled.
     * @param y the y coordinate of the rectangle to be filled.
     * @param width the width of the rectangle to be filled.
     * @param height the height of the rectangle to be filled.
     * @param arcWidth the horizontal diameter of the arc at the four corners.
     * @param arcHeight the vertical diameter of the arc at the four corners.
     * @see #drawRoundRect
     */
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + ", arcWidth: " + arcWidth + ", arcHeight: " + arcHeight);
        int ih = 0;

        if (arcWidth <= 0 || arcHeight <= 0) {
            fillRect(x, y, width, height);
            return;
        }
        arcWidth = arcWidth + 1;
        arcHeight = arcHeight + 1;
        fillOvalSegments(x, y, width, height, arcWidth, arcHeight);

        ih = height - (arcHeight << 1);
        if (ih > 0) {
            // The corners and the top and bottom caps come from fillOvalSegments; this fills the
            // rows between them. Height 20 with arcHeight 4 fills rows y + 5 to y + 14.
            fillRect(x, y + arcHeight, width, height - (arcHeight << 1));
        }
    }

    /**
     * Returns the background color of the current graphics context.
     *
     * @return the background color of the current graphics context
     * @see #setBackground
     */
    public int getBackground() {
        log.debug("return: " + m_backgroundColor);
        return m_backgroundColor;
    }

    /**
     * Returns the current value of the render_brightness property.
     * 
     */
    public int getBrightness() {
        // TODO: implement
        return 0;
    }

    /**
     * Gets the height of the current clipping area.
     *
     * @return the height
     * @see #getClipX
     * @see #getClipY
     * @see #getClipWidth
     * @see #setClip
     */
    public int getClipHeight() {
        log.debug("return: " + m_clipHeight);
        return m_clipHeight;
    }

    /**
     * Gets the width of the current clipping area.
     *
     * @return the width
     * @see #getClipX
     * @see #getClipY
     * @see #getClipHeight
     * @see #setClip
     */
    public int getClipWidth() {
        log.debug("return: " + m_clipWidth);
        return m_clipWidth;
    }

    /**
     * Gets the x coordinate of the current clipping area.
     *
     * @return the x coordinate
     * @see #getClipY
     * @see #getClipWidth
     * @see #getClipHeight
     * @see #setClip
     */
    public int getClipX() {
        log.debug("return: " + m_clipX);
        return m_clipX;
    }

    /**
     * Gets the y coordinate of the current clipping area.
     *
     * @return the y coordinate
     * @see #getClipX
     * @see #getClipWidth
     * @see #getClipHeight
     * @see #setClip
     */
    public int getClipY() {
        log.debug("return: " + m_clipY);
        return m_clipY;
    }

    /**
     * Gets the current color.
     *
     * @return the current color
     * @see #setColor
     * @see #getDrawMode
     * @see #setDrawMode
     */
    public int getColor() {
        log.debug("return: " + m_foregroundColor);
        return m_foregroundColor;
    }

    /**
     * Returns the current value of the render_contrast property.
     * 
     */
    public int getContrast() {
        // TODO: implement
        return 0;
    }

    /**
     * Gets the draw mode.
     * 
     */
    public int getDrawMode() {
        log.debug("return: " + m_drawMode);
        return m_drawMode;
    }

    /**
     * Gets the current font.
     *
     * @return the current font
     * @see #setFont
     */
    public Object getFont() {
        log.debug("return: " + m_font);
        return m_font;
    }

    /**
     * Gets the height of the current font in pixels.
     *
     * @return the height of the current font in pixels.
     */
    public int getFontHeight() {
        log.debug("return: " + m_font.getSize());
        return m_font.getSize();
    }

    /**
     * Gets the color of the pixel at the given coordinate.
     *
     * @param x the x coordinate of the pixel.
     * @param y the y coordinate of the pixel.
     * @return the color of the pixel.
     * @see #clearRect
     * @see #fillRect
     * @see #setPixel
     */
    public int getPixel(int x, int y) {
        // This reads buffer coordinates directly, without translation or clip.
        int pixel = m_image.getPixel(x, y);

        log.debug("return: " + pixel);
        return pixel;
    }

    /**
     * Returns the stroke mode.
     * 
     * @return the stroke mode
     */
    public int getStrokeMode() {
        log.debug("return: " + m_strokeMode);
        return m_strokeMode;
    }

    /**
     * Gets the width of the given string.
     *
     * @param str the string to determine the width.
     * 
     */
    public int getTextWidth(String str) {
        int length = str.length();
        int xcount = 0;
        for (int i = 0; i < length; i++) {
            // Each char index is looked up on its own, so for a surrogate pair the first index
            // yields the full code point and the second the low surrogate alone.
            Letter letter = m_font.getLetter(codePointAt(str, i));
            // A letter of zero width is skipped, as drawString skips it.
            if (letter != null && letter.getWidth() > 0) {
                xcount += letter.getWidth() + 1 + m_font.getSpacing();
            }
        }

        log.debug("return: " + xcount);
        return xcount;
    }

    /**
     * Gets the current translation in x direction.
     *
     * @return the current translation in x direction.
     */
    public int getTranslateX() {
        log.debug("return: " + m_translateX);
        return m_translateX;
    }

    /**
     * Gets the current translation in y direction.
     *
     * @return the current translation in y direction.
     */
    public int getTranslateY() {
        log.debug("return: " + m_translateY);
        return m_translateY;
    }

    /**
     * Checks if current clipping area is empty.
     *
     * @return true if the current clipping area is empty; false otherwise.
     */
    public boolean isClipRectEmpty() {
        boolean empty = m_clipWidth <= 0 || m_clipHeight <= 0;

        log.debug("return: " + empty);
        return empty;
    }

    /**
     * Returns true if the given rectangle overlaps with the current clip.
     * 
     */
    public boolean isOverlapping(int x, int y, int width, int height) {
        // The edges are exclusive: a rectangle that only touches the clip, such as x 10 against a
        // clip of width 10 at x 0, does not overlap.
        boolean overlapping = m_clipWidth > 0 && m_clipHeight > 0 && x + width > m_clipX && y + height > m_clipY && x < m_clipX + m_clipWidth && y < m_clipY + m_clipHeight;

        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height + " > return: " + overlapping);
        return overlapping;
    }

    /**
     * Scrolling is not supported; this method does nothing.
     *
     * @param x the distance to shift right (if positive) or left (negative).
     * @param y the distance to shift down (if positive) or up (negative).
     */
    public void scroll(int x, int y) {
    }

    /**
     * Set the current background color to the specified color.<br><br> To set the background color, you can either
     * define a new {@link Color} or give the RGB-value as integer.<br><br> All subsequent calls to <code>clearRect</code>
     * will fill the space with this color
     *
     * @param color the new rendering color.
     * @see #getBackground
     */
    public void setBackground(Color color) {
        if (color != null) {
            m_backgroundColor = color.getRGB();
        }
        log.debug("color: " + color);
    }

    /**
     * Set the current background color to the specified color.<br><br> To set the background color, you can either
     * define a new {@link Color} or give the RGB-value as integer.<br><br> All subsequent calls to <code>clearRect</code>
     * will fill the space with this color
     *
     * @param color the new rendering color.
     * @see #getBackground
     */
    public void setBackground(int color) {
        log.debug("color: " + color);
        m_backgroundColor = color;
    }

    /**
     * Defines a method to set the current value of the render_brightness property.
     * 
     */
    public void setBrightness(int value) {
        // TODO: implement
    }

    /**
     * Sets the current clip to the rectangle specified by the given coordinates. Rendering operations have no effect
     * outside of the clipping area.<br><br> The new clipping area is restricted to the image bounds.
     *
     * @param nx the x coordinate of the new clip rectangle.
     * @param ny the y coordinate of the new clip rectangle.
     * @param nw the width of the new clip rectangle.
     * @param nh the height of the new clip rectangle.
     * @see #getClipX
     * @see #getClipY
     * @see #getClipWidth
     * @see #getClipHeight
     */
    public void setClip(int nx, int ny, int nw, int nh) {
        log.debug("nx: " + nx + ", ny: " + ny + ", nw: " + nw + ", nh: " + nh);

        // A non-positive size only empties the clip and keeps the old x and y. A later clipRect on
        // an empty clip keeps it empty, so only a setClip with a positive size makes drawing
        // visible again.
        if (nw <= 0 || nh <= 0) {
            m_clipWidth = 0;
            m_clipHeight = 0;
        } else {
            m_clipWidth = nw;
            m_clipHeight = nh;
            m_clipX = nx;
            m_clipY = ny;

            // The image bounds are expressed in user coordinates, where the buffer origin sits at
            // minus the translation. With a translation of (10, 5) and a 100x50 image, the clip is
            // cut to (-10, -5, 100, 50), so it can never reach outside the buffer.
            clipRect(-(m_translateX), -(m_translateY), m_image.getWidth(), m_image.getHeight());
        }
    }

    /**
     * Sets the current color to the specified color. All subsequent graphics operations use this color. To set the
     * color, you can either define a new {@link Color} or give the RGB-value as integer
     *
     * @param color the new rendering color.
     */
    public void setColor(Color color) {
        log.debug("color: " + color);
        if (color != null) {
            m_foregroundColor = color.getRGB();
        }
    }

    /**
     * Sets the current color to the specified color. All subsequent graphics operations use this color. To set the
     * color, you can either define a new {@link Color} or give the RGB-value as integer
     *
     * @param color the new rendering color.
     */
    public void setColor(int color) {
        log.debug("color: " + color);
        m_foregroundColor = color;
    }

    /**
     * Defines a method to set the current value of the render_contrast property.
     * 
     */
    public void setContrast(int value) {
        // TODO: implement
    }

    /**
     * Sets the draw mode.
     * 
     */
    public void setDrawMode(int mode) {
        log.debug("mode: " + mode);
        m_drawMode = mode;
    }

    /**
     * Sets the font for all subsequent text rendering operations.<br><br> If font is null, it sets the graphics context's
     * font to the default font.<br><br> The font may be given as a {@link velsato.ise.framework.font.Font} object or as
     * a {@link Resource} in the JCIF font format.
     *
     * @param newfont the font
     */
    public void setFont(Object newfont) {

        log.debug("newfont: " + newfont);
        if (newfont == null) {
            // SYSTEMFONT is null, so setFont(SYSTEMFONT) selects the standard font here.
            m_font = STANDARDFONT;
        } else if (newfont instanceof velsato.ise.framework.font.Font) {
            m_font = (velsato.ise.framework.font.Font) newfont;
        } else if (newfont instanceof Resource) {
            Resource resource = (Resource) newfont;
            String name = resource.getName();
            // The cache is static and keyed by resource name, so all instances share loaded fonts.
            velsato.ise.framework.font.Font font = m_fontCache.get(name);
            if (font == null) {
                try {
                    font = FontFactory.getFont(name);
                    m_fontCache.put(name, font);
                } catch (UnsupportedFormatException e) {
                    // A failed load is cached as the standard font, so the same name is not tried
                    // again.
                    font = STANDARDFONT;
                    m_fontCache.put(name, font);

                    String message = resourceBundle.getString("font.error.loading") + " '" + name + "'! " + resourceBundle.getString("font.unsupported.format") + "! " + resourceBundle.getString("font.using.systemfont") + "!";
                    logger.warn(message);
                }
            }
            m_font = font;
        } else {
            m_font = STANDARDFONT;
            String message = resourceBundle.getString("font.invalid.object") + " '" + newfont + "'! " + resourceBundle.getString("font.using.systemfont") + "!";
            logger.warn(message);
        }
    }

    /**
     * Sets the color of the pixel at the given coordinate.
     *
     * @param x the x coordinate of the pixel.
     * @param y the y coordinate of the pixel.
     * @see #getPixel
     * @see #fillRect
     */
    public void setPixel(int x, int y) {
        log.debug("x: " + x + ", y: " + y);
        drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
    }

    /**
     * Sets the stroke mode.
     * 
     * @param mode the stroke mode
     */
    public void setStrokeMode(int mode) {
        log.debug("mode: " + mode);
        m_strokeMode = mode;
    }

    /**
     * Swaps the foreground and background colors.
     * 
     */
    public void swapColors() {
        log.debug("");

        int tmp = m_foregroundColor;
        m_foregroundColor = m_backgroundColor;
        m_backgroundColor = tmp;
    }

    /**
     * Translates the origin of the current graphics context by (dx, dy) in the current coordinate system.<br>
     * <br> Modifies the origin "permanently" in the sense that the origin in the context is changed rather than
     * transforming the screen.
     *
     * @param dx the translation in x direction.
     * @param dy the translation in y direction.
     */
    public void translate(int dx, int dy) {
        log.debug("dx: " + dx + ", dy: " + dy);
        m_translateX += dx;
        m_translateY += dy;
        // Moving the clip against the translation keeps it fixed on the buffer. After
        // translate(10, 0) a clip at x 0 becomes x -10, and drawPixel adds 10 back after the clip
        // test, so the same buffer columns stay visible.
        m_clipX -= dx;
        m_clipY -= dy;
    }

    /**
     * Private inner class for storing edge information in the polygon class.
     */
    private final class Edge {
        // Constants
        public static final int NOT_PAINTED = 0;
        public static final int ACTIVE = 1;
        public static final int FINISHED = 2;

        public int y_top; // starting point of edge (minimum y)
        public double x_int; // x-intersection, represents left of the edge.
        public int delta_y; // height of edge
        public double delta_x; // conversion factor (dx/dy) (constant)
        /**
         * New edges stay NOT_PAINTED until the row loop reaches their y_top.
         */
        public int status = NOT_PAINTED; // Edge status (0=not painted,
        // 1=painted/active, 2=painted/finished)
    }
}
