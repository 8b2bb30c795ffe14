package velsato.io;

import java.util.Hashtable;
import java.util.Map;

import velsato.graphics.AbstractXGraphics;
import velsato.graphics.XDisplay;
import velsato.ise.arch.jcvm.component.displaybuffer.AbstractDisplayBuffer;
import velsato.ise.framework.font.Font;
import velsato.ise.framework.font.FontFactory;
import velsato.ise.framework.font.Letter;
import velsato.ise.framework.font.SystemFont;
import velsato.ise.framework.font.UnsupportedFormatException;
import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * AbstractGraphics is the abstract class for all graphic devices.
 *
 */
public abstract class AbstractGraphics implements Graphics {
    /*
     * Use Logger
     */
    private static Logger logger = LoggerFactory.createLogger( "API" );

    /*
     * Use ResourceBundle
     */
    private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle( "velsato.api" );

    /**
     * ID of system font
     */
    public static final String SYSTEMFONT = null;

    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int NEGATIVE = 3;

    /*
     * Some commonly used color values
     */
    private static final int WHITE = 0xffffffff;
    /**
     * Default colors: white foreground on black background, both fully opaque.
     */
    private static final int BLACK = 0xff000000;

    /**
     * Contains the draw mode mask.
     */
    protected final static int DRAWMODEMASK = 7;

    /**
     * Buffer system font
     */
    private static final Font STANDARDFONT = new SystemFont();

    /*
     * A simple cache functionality for fonts
     */
    private static Map<String,Font> m_fontCache = new Hashtable<String,Font>();

    /**
     * The display buffer for showing putted pixels.
     */
    protected AbstractDisplayBuffer m_displayBuffer = null;

    /**
     * The current background color for ILI drawing system calls
     */
    protected int m_backgroundColor = BLACK;

    /**
     * The current color for ILI drawing system calls
     */
    protected int m_foregroundColor = WHITE;

    /**
     * The current draw mode
     */
    protected int m_drawMode = 0;

    /**
     * The current font
     */
    protected Font m_font = STANDARDFONT;

    /*
     * The clip area and the translate offset.
     */
    protected int m_clipHeight = 0;
    /**
     * Clip coordinates are untranslated; translate shifts them opposite to the offset.
     */
    protected int m_clipWidth = 0;
    protected int m_clipX = 0;
    protected int m_clipY = 0;

    /*
     * Stroke mode
     */
    protected int m_strokeMode = 0;

    /*
     * translate offset
     */
    protected int m_translateX = 0;
    protected int m_translateY = 0;

    /**
     * Standard constructor for creating a graphics instance. This parent
     * constructor set the display buffer and the standardfont and the clip area
     * and the translate offset.
     *
     * @param displayBuffer
     *            The display buffer for putting pixel data.
     */
    protected AbstractGraphics( AbstractDisplayBuffer displayBuffer ) {
        m_displayBuffer = displayBuffer;

        // m_displayBuffer must be assigned first because the initial clip covers the whole buffer;
        // a null buffer throws NullPointerException.
        setClip( 0, 0, m_displayBuffer.getWidth(),
                m_displayBuffer.getHeight() );

        // standard draw mode
        setDrawMode( 0 );

        // standard stroke mode
        setStrokeMode( 0 );
    }

    /**
     * <p>
     * Sets the current color to the specified color. All subsequent graphics
     * operations using this graphics object will be done in this color.
     * </p>
     * <p>
     * The color is specified by an argument which is an ARGB (8-bit alpha, 8-bit
     * red, 8-bit green, 8-bit blue) integer pixel value. The pixel value is
     * packed into an 32-bit integer with the first (leftmost) eight bits denoting
     * the alpha value, the next eight bits denoting the red value, the following
     * eight bits denoting the green value and the final (lowest) eight bits
     * denoting the blue value.
     * </p>
     * <p>
     * For not XGraphics instances a foreground color of 0x00000000 is black. All
     * other values are white.
     * </p>
     *
     * @param color
     *            The new color of the graphics object.
     */
    public void setColor( int color ) {

        // new interface for XGraphics instances only
        if( this instanceof AbstractXGraphics ) {
            m_foregroundColor = color;
        }
        // compatibility for all older instances
        else {
            // Only XGraphics instances keep the full ARGB value. Here any non-zero value, even
            // opaque black 0xff000000, becomes WHITE.
            if( 0 != color ) {
                m_foregroundColor = WHITE;
            }
            else {
                m_foregroundColor = BLACK;
            }
        }
    }

    /**
     * <p>
     * Sets the new background color. This color is used for clearing the
     * specified area.
     * </p>
     * <p>
     * The color is specified by an argument which is an ARGB (8-bit alpha, 8-bit
     * red, 8-bit green, 8-bit blue) integer pixel value. The pixel value is
     * packed into an 32-bit integer with the first (leftmost) eight bits denoting
     * the alpha value, the next eight bits denoting the red value, the following
     * eight bits denoting the green value and the final (lowest) eight bits
     * denoting the blue value.
     * </p>
     *
     * @param color
     *            The new background color of the graphics object.
     */
    public void setBackground( int color ) {
        if( this instanceof AbstractXGraphics ) {
            m_backgroundColor = color;
        }
        else {
            // Same two-color mapping as setColor for instances that are not AbstractXGraphics.
            if( 0 != color ) {
                m_backgroundColor = WHITE;
            }
            else {
                m_backgroundColor = BLACK;
            }
        }
    }

    /**
     * Sets the new draw mode for measuring the colors.
     *
     * @param mode
     *            The new draw mode for measuring the colors.
     */
    public void setDrawMode( int mode ) {
        // Not checked. Bits 0-1 select the combine mode, bit 4 inverts and bit 8 leaves
        // backgrounds transparent for text and 1-bit images.
        m_drawMode = mode;
    }

    /**
     * Returns the current draw mode for measuring the colors.
     *
     * @return The current draw mode for measuring the colors.
     */
    public int getDrawMode() {
        return m_drawMode;
    }

    /**
     * Draws the outline of the specified rectangle. If the clip area not cover
     * the area than it is not drawed.
     *
     * @param x
     *            The x position of the rectangle in pixel.
     * @param y
     *            The y position of the rectangle in pixel.
     * @param width
     *            The width of the rectangle in pixel.
     * @param height
     *            The height of the rectangle in pixel.
     */
    public synchronized void drawRect( int x, int y, int width, int height ) {
        // The four sides share no corner pixel, so each outline pixel is drawn once and XOR mode
        // doesn't cancel corners. Example 4x3 at (0,0): top (0..2,0), left (0,1..2), right
        // (3,0..1), bottom (1..3,2).
        drawLine( x, y, x + width - 2, y );
        drawLine( x, y + 1, x, y + height - 1 );
        drawLine( x + width - 1, y, x + width - 1, y + height - 2 );
        drawLine( x + 1, y + height - 1, x + width - 1, y + height - 1 );
    }

    /**
     * Fills the specified rectangle. The area is filled by the color of the
     * foreground and the drawmode. The left and top edges of the rectangle are
     * at x and y in pixel. The given rectangle is the region that is filled using
     * the current color. If the clip area not cover the area than it is not
     * drawed.
     *
     * @param x
     *            The x position of the rectangle in pixel.
     * @param y
     *            The y position of the rectangle in pixel.
     * @param width
     *            The width of the rectangle in pixel.
     * @param height
     *            The height of the rectangle in pixel.
     */
    public synchronized void fillRect( int x, int y, int width, int height ) {
        int xi;
        int yi;
        // Nothing is drawn for a width or height <= 0. Every pixel goes through drawPixel, so
        // clip, translation, alpha and draw mode apply.
        for( xi = 0; xi < width; xi++ ) {
            for( yi = 0; yi < height; yi++ ) {
                // draw in color but with current draw mode
                drawPixel( x + xi, y + yi, m_foregroundColor, m_backgroundColor,
                        m_drawMode );
            }
        }
    }

    /**
     * Clears the specified rectangle by filling it with the background color of
     * the current drawing surface. If the clip area not cover the area than it is
     * not drawed.
     *
     * @param x
     *            The x position of the rectangle in pixel.
     * @param y
     *            The y position of the rectangle in pixel.
     * @param width
     *            The width of the rectangle in pixel.
     * @param height
     *            The height of the rectangle in pixel.
     */
    public synchronized void clearRect( int x, int y, int width, int height ) {
        int xi;
        int yi;

        // Colors are passed swapped, so normal mode paints the background and inverse mode the
        // foreground.
        for( xi = 0; xi < width; xi++ ) {
            for( yi = 0; yi < height; yi++ ) {
                // draw in background color but with current draw mode
                drawPixel( x + xi, y + yi, m_backgroundColor, m_foregroundColor,
                        m_drawMode );
            }
        }
    }

    /**
     * Draws the specified image on a position. This is a short form for call drawImage at the top level position.
     *
     * @param drawable
     *            The image to be drawn.
     * @param x
     *            The xp position (left) in pixel to draw the image.
     * @param y
     *            The yp position (top) in pixel to draw the image.
     */
    public synchronized void drawImage( Object drawable, int x, int y ) {
        drawImage( drawable, x, y, -1, -1, 0, 0 );
    }

    /**
     * Draws the specified image on a position and a size in the size plane.
     * <br>
     * The fuctionallity will be similar to drawString with a selected plane.<br>
     * The cut plane is given by width, height and its offset. In the classic
     * case (-1, -1, 0, 0) it is the whole plane.
     *
     * @param drawable
     *            The image to be drawn.
     * @param x
     *            The xp position (left) in pixel to draw the image.
     * @param y
     *            The yp position (top) in pixel to draw the image.
     * @param width
     *            The length of the x palen in the image.
     * @param height
     *            The length of the y palen in the image.
     * @param xoff
     *            The palen shifting x position in the image.
     * @param yoff
     *            The palen shifting y position in the image.
     */
    public synchronized void drawImage( Object drawable, int x, int y, int width, int height,
            int xoff, int yoff ) {

        // A zero width or height draws nothing. -1 means the whole image.
        if( width != 0 && height != 0 ) {
            if( null == drawable ) {
                // draw a filled rectangle
                if( xoff < 0 ) {
                    // Only negative offsets are applied to a null drawable: they shrink the filled
                    // area and move it right or down. Example: width 10, xoff -3 fills 7 pixels
                    // from x + 3. Positive offsets are ignored.
                    width += xoff; // width = width - (-xoff)

                    if( width <= 0 ) {
                        return;
                    }
                    x -= xoff; // x = x - (-xoff)
                    xoff = 0;
                }
                if( yoff < 0 ) {
                    height += yoff; // height = height - (-yoff)

                    if( height <= 0 ) {
                        return;
                    }
                    y -= yoff; // y = y - (-yoff)
                    yoff = 0;
                }

                fillRect( x, y, width, height );
            }
            else {
                // Any other type is cast to Drawable, so an object that isn't one throws
                // ClassCastException.
                if( drawable instanceof Resource ) {
                    drawResource( (Resource) drawable, x, y, width, height, xoff,
                            yoff );
                }
                else if( drawable instanceof String[] ) {
                    // UTF8
                    drawUTF8String( (String[]) drawable, x, y, width, height, xoff,
                            yoff );

                }
                else if( drawable instanceof String ) {
                    drawString( (String) drawable, x, y, width, height, xoff, yoff );
                }
                else {
                    // all other classes
                    ( (Drawable) drawable ).draw( this, x, y, width, height, xoff, yoff );
                }
            }
        }
    }

    public void setDisplayMode( int mode ) {
        // not implemented here
    }

    /**
     * Clears the whole display buffer.
     */
    public void clearDisplay() {
        // Writes the background color straight to the buffer, ignoring clip, translation, draw
        // mode and alpha.
        for( int x = 0; x < m_displayBuffer.getWidth(); x++ ) {
            for( int y = 0; y < m_displayBuffer.getHeight(); y++ ) {
                m_displayBuffer.drawPixel( x, y, m_backgroundColor );
            }
        }
    }

    /**
     * Draws a single pixel with the current color and the current draw mode.
     *
     * @param x
     *            The x position to draw.
     * @param y
     *            The y position to draw.
     */
    public synchronized void setPixel( int x, int y ) {
        drawPixel( x, y, m_foregroundColor, m_backgroundColor, m_drawMode );
    }

    /**
     * Gets a single pixel with the current color. In this case the color is the
     * pixel on the display buffer.
     *
     * @param x
     *            The x position to query.
     * @param y
     *            The y position to query.
     * @return The color of a pixel.
     */
    public synchronized int getPixel( int x, int y ) {
        // Reads the raw buffer with no translation or clip.
        return m_displayBuffer.getPixel( x, y );
    }

    /**
     * Draws a line between the points (x1, y1) and (x2, y2) in this graphics
     * context's coordinate system.
     *
     * @param x1
     *            The x cooriante of the first position.
     * @param y1
     *            The y cooriante of the first position.
     * @param x2
     *            The x cooriante of the second position.
     * @param y2
     *            The y cooriante of the second position.
     */
    public synchronized void drawLine( int x1, int y1, int x2, int y2 ) {
        // Bresenham line with both endpoints drawn; a zero-length line draws one pixel. Lines
        // going left are swapped, so the four branches only handle dx >= 0. Example (0,0)-(4,2):
        // c1 = 4, error = 0, c2 = -4, drawing (0,0) (1,1) (2,1) (3,2) (4,2).
        int dx = x2 - x1;
        int dy = y2 - y1;
        int x = x1; // current x
        int y = y1; // current y
        int error = 0; // current error
        int c1 = 0; // Bresenham constant
        int c2 = 0; // Bresenham constant

        // draw from x1 to x2
        if( dx >= 0 ) {
            if( dy >= 0 ) {
                // draw line to the right and down
                if( dx >= dy ) {
                    // dy <= dx
                    c1 = 2 * dy;
                    error = c1 - dx;
                    c2 = error - dx;

                    while( x <= x2 ) {
                        drawPixel( x, y, m_foregroundColor, m_backgroundColor,
                                m_drawMode );
                        x++;
                        // straight
                        if( error < 0 ) {
                            error += c1;
                        }
                        // diagonal
                        else {
                            y++;
                            error += c2;
                        }
                    }
                }
                else {
                    // dx <= dy
                    c1 = 2 * dx;
                    error = c1 - dy;
                    c2 = error - dy;

                    while( y <= y2 ) {
                        drawPixel( x, y, m_foregroundColor, m_backgroundColor,
                                m_drawMode );
                        y++;
                        // straight
                        if( error < 0 ) {
                            error += c1;
                        }
                        // diagonal
                        else {
                            x++;
                            error += c2;
                        }
                    }
                }
            }
            else {
                // draw line to the right and up
                if( dx >= Math.abs( dy ) ) {
                    // Upward lines mirror the downward case, with dy negated in c1 and y stepping
                    // down.
                    c1 = -2 * dy;
                    error = c1 - dx;
                    c2 = error - dx;

                    while( x <= x2 ) {
                        drawPixel( x, y, m_foregroundColor, m_backgroundColor,
                                m_drawMode );
                        x++;
                        // straight
                        if( error < 0 ) {
                            error += c1;
                        }
                        // diagonal
                        else {
                            y--;
                            error += c2;
                        }
                    }
                }
                else {
                    // Steep upward line: error = 2dx - |dy|, c2 = 2dx - 2|dy|, and the loop runs
                    // while y >= y2.
                    c1 = 2 * dx;
                    error = c1 + dy;
                    c2 = error + dy;

                    while( y >= y2 ) {
                        drawPixel( x, y, m_foregroundColor, m_backgroundColor,
                                m_drawMode );
                        y--;
                        // straight
                        if( error < 0 ) {
                            error += c1;
                        }
                        // diagonal
                        else {
                            x++;
                            error += c2;
                        }
                    }
                }
            }
        }
        else {
            // draw line to the left: swap parameters and call this method
            drawLine( x2, y2, x1, y1 );
        }
    }

    /**
     * Sets the specified Font. <br>
     * Legal value is a Resource or an instance of Font or null. An null font
     * switches to the default system font.
     *
     * @param newfont
     *            The new Ojbect for the font.
     */
    public synchronized void setFont( Object newfont ) {
        if( null == newfont ) {
            m_font = STANDARDFONT;
        }
        else if( newfont instanceof Font ) {
            // set font
            m_font = (Font) newfont;
        }
        else if( newfont instanceof Resource ) {
            Resource resource = (Resource) newfont;
            String name = resource.getName();

            // check if font is already in font cache
            Font font = m_fontCache.get( name );

            // The cache is static and keyed by resource name, so all instances share one Font per
            // name.
            if( null == font ) {
                try {
                    font = FontFactory.getFont( name );
                    m_fontCache.put( name, font );
                }
                catch( UnsupportedFormatException e ) {
                    // A failed load caches the system font under that name, so later calls reuse
                    // it and the warning is logged once per name.
                    font = STANDARDFONT;
                    m_fontCache.put( name, font );

                    String message = resourceBundle.getString( "font.error.loading" )
                            + " '" + name + "'! "
                            + resourceBundle.getString( "font.unsupported.format" )
                            + "! " + resourceBundle.getString( "font.using.systemfont" )
                            + "!";
                    logger.warn( message );
                }
            }

            m_font = font;
        }
        else {
            // Any type other than null, Font or Resource gets the system font and a warning.
            m_font = STANDARDFONT;

            String message = resourceBundle.getString( "font.invalid.object" ) + " '"
                    + newfont + "'! " + resourceBundle.getString( "font.using.systemfont" )
                    + "!";
            logger.warn( message );
        }
    }

    /**
     * Draw the character on the specified display buffer on given left position
     * and top position from the specified and offset.
     *
     * @param c
     *            The character to draw.
     * @param x
     *            The left x position.
     * @param y
     *            The top y position.
     * @return The number of pixels drawed.
     */
    public int drawChar( char c, int x, int y ) {
        // Returns the full advance, spacing included.
        int width = drawString( String.valueOf( c ), x, y, -1, -1, 0, 0 );

        return width;
    }

    /**
     * Draw the string on the specified display buffer on given left position and
     * top position.
     *
     * @param s
     *            The string to draw.
     * @param x
     *            The left x position to start drawing.
     * @param y
     *            The top y position to start drawing.
     * @return number of pixel, where the caret shall be.
     */
    public synchronized int drawString( String s, int x, int y ) {
        return drawString( s, x, y, -1, -1, 0, 0 );
    }

    /**
     * Draw the string on the specified display buffer within the cut plane
     * given by width, height and the offsets.
     *
     * @param str
     *            The string to draw.
     * @param x1
     *            The x position to start drawing on the rendering screen.
     * @param y1
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The width of the string in pixel.
     * @param height
     *            The height of the string in pixel.
     * @param xoff
     *            The pixel shift to the right (looks like the screen scollus to
     *            the left).
     * @param yoff
     *            The pixel shift to the bottom (looks like the screen scollus to
     *            the top).
     * @return number of pixel, where the caret shall be.
     */
    public int drawString( String str, int x1, int y1, int width, int height,
            int xoff, int yoff ) {
        int xcount = 0;
        int ycount = 0;

        // -1 means no limit for width or height; anything below -1 draws nothing and returns 0.
        if( width < -1 ) {
            return 0;
        }
        if( height < -1 ) {
            return 0;
        }

        char[] chars = str.toCharArray();
        int l = chars.length;

        for( int i = 0; i < l; i++ ) {
            int c = chars[i];

            // Characters with no letter or a width <= 0 are skipped and do not move the caret.
            Letter letter = m_font.getLetter( c );

            if( letter == null || letter.getWidth() <= 0 ) {
                continue;
            }

            int w = letter.getWidth();
            int h = letter.getSize();
            int leftXoff = letter.getLeft();

            // Each letter covers w + 1 columns. The extra column is always an off pixel, drawn in
            // the background color unless draw mode bit 8 is set.
            for( int x = 0; x <= w; x++ ) {
                ycount = 0;
                for( int y = 0; y < h; y++ ) {
                    // getLeft shifts which columns of the letter's pixel array are used.
                    boolean pixel = ( x >= w ) ? false : letter.getPixels()[x + leftXoff][y];

                    // Only pixels at or after the offset and inside width and height are drawn.
                    // The counters still advance, so the caret stays correct.
                    if( xcount >= xoff && ( width < 0 || xcount - xoff < width )
                            && ( height < 0 || ycount - yoff < height )
                            && ycount >= yoff ) {
                        if( pixel ) {
                            drawPixel( x1 + xcount - xoff, y1 + ycount - yoff,
                                    m_foregroundColor, m_backgroundColor, m_drawMode );
                        }
                        else {
                            if( ( m_drawMode & 8 ) == 0 ) {
                                drawPixel( x1 + xcount - xoff, y1 + ycount - yoff,
                                        m_backgroundColor, m_foregroundColor, m_drawMode );
                            }
                        }
                    }
                    ycount++;
                }
                xcount++;
            }

            // Bit 8 means a transparent background: off pixels and letter spacing are not painted,
            // but spacing still moves the caret.
            if( ( m_drawMode & 8 ) == 0 ) {
                // clear space between letters
                for( int x = m_font.getSpacing(); x > 0; x-- ) {
                    ycount = 0;
                    for( int y = 0; y < h; y++ ) {

                        if( xcount >= xoff && ( width < 0 || xcount - xoff < width )
                                && ( height < 0 || ycount - yoff < height )
                                && ycount >= yoff ) {
                            drawPixel( x1 + xcount - xoff, y1 + ycount - yoff,
                                    m_backgroundColor, m_foregroundColor, m_drawMode );
                        }
                        ycount++;
                    }
                    xcount++;
                }
            }
            else {
                // skip space between letters
                xcount += m_font.getSpacing();
            }

        }

        // Caret advance in pixels. Example: two letters of width 5 with spacing 1 give 2 * (5 + 1
        // + 1) = 14 at xoff 0.
        return xcount - xoff;
    }

    /**
     * Returns the width of the given string for the current used font.
     *
     * @param s
     *            The string to query.
     * @return the width of the string.
     */
    public synchronized int getTextWidth( String s ) {
        char[] chars = s.toCharArray();
        int xcount = 0;

        int length = chars.length;

        for( int i = 0; i < length; i++ ) {
            Letter letter = m_font.getLetter( chars[i] );

            if( letter != null && letter.getWidth() > 0 ) {
                // width + 1 + spacing per letter: the same columns drawString advances for a drawn
                // letter.
                xcount += letter.getWidth() + 1 + m_font.getSpacing();
            }
        }

        return xcount;
    }

    /**
     * Gets the font height of the current font.
     *
     * @return The font height (size) of this context.
     */
    public int getFontHeight() {
        return m_font.getSize();
    }

    /**
     * Shifts the content of the display buffer in the given directions. The
     * bounds of the clip and the translation offset are not used for this shift.
     *
     * @param x
     *            The x direction for shifting (<0: left; >0: right).
     * @param y
     *            The y direction for shifting (<0: top; >0: bottom).
     */
    public synchronized void scroll( int x, int y ) {
        // Works on the buffer directly, so clip and translation have no effect.
        m_displayBuffer.scroll( x, y );
    }

    /**
     * Draws the specified resource on a position.
     *
     *
     * @param resource
     *            The resource to draw.
     * @param x1
     *            The x position to start drawing on the rendering screen.
     * @param y1
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawResource( Resource resource, int x1, int y1,
            int width, int height, int xoff, int yoff ) {

        // The JPEG check is a case-sensitive file name suffix test; everything else must start
        // with the JCIF magic.
        if( resource.getName().endsWith( ".jpg" ) || resource.getName().endsWith( ".jpeg" ) ) {
            drawJPG( resource, x1, y1, width, height, xoff, yoff );
            return;
        }
        try {
            int magic1 = resource.read();
            int magic2 = resource.read();
            int magic3 = resource.read();
            int magic4 = resource.read();

            // file prefix "JCIF"
            if( magic1 == 74 && magic2 == 67 && magic3 == 73
                    && magic4 == 70 ) {
                int version;
                int bits;
                // Version and bit depth are 16-bit big-endian. Only version 1 with 1 bit, or
                // version 0 with 4, 8, 16, 24 or 32 bits, is accepted.
                version = resource.read() << 8;
                version |= resource.read();
                bits = resource.read() << 8;
                bits |= resource.read();
                if( bits == 1 && version == 1 ) {
                    // print the JCIF format (1 Bit per Pixel)
                    drawJCIF1( resource, x1, y1, width, height, xoff, yoff );
                }
                else if( bits == 4 && version == 0 ) {
                    // print the JCIF format (4 Bit per Pixel)
                    drawJCIF4( resource, x1, y1, width, height, xoff, yoff );
                }
                else if( bits == 8 && version == 0 ) {
                    // print the JCIF format (8 Bit per Pixel)
                    drawJCIF8( resource, x1, y1, width, height, xoff, yoff );
                }
                else if( bits == 16 && version == 0 ) {
                    // print the JCIF format (16 Bit per Pixel)
                    drawJCIF16( resource, x1, y1, width, height, xoff, yoff );
                }
                else if( bits == 24 && version == 0 ) {
                    // print the JCIF format (24 Bit per Pixel)
                    drawJCIF24( resource, x1, y1, width, height, xoff, yoff );
                }
                else if( bits == 32 && version == 0 ) {
                    // print the JCIF format (32 Bit per Pixel)
                    drawJCIF32( resource, x1, y1, width, height, xoff, yoff );
                }
                else {
                    String message = resourceBundle.getString( "resource.error.loading" )
                            + " '" + resource.getName() + "'! "
                            + resourceBundle.getString( "resource.unsupported.format" ) + "!";
                    logger.error( message );
                    // Same seek(0, true) the decoders call after a successful draw.
                    resource.seek( 0, true );
                    return;
                }
                // no error
            }
            else {
                String message = resourceBundle.getString( "resource.error.loading" )
                        + " '" + resource.getName() + "'! "
                        + resourceBundle.getString( "resource.unsupported.format" ) + "!";
                logger.error( message );
                resource.seek( 0, true );
                return;
            }
        }
        catch( Exception e ) {
            String message = resourceBundle.getString( "resource.error.loading" )
                    + " '" + resource.getName() + "'!";
            logger.error( message );
        }
    }

    /**
     * Rewinds the resource after a failed draw, so that the next draw finds the header again.
     * A failure here is dropped, since the failed draw is already reported.
     */
    private static void rewind( Resource resource ) {
        try {
            resource.seek( 0, true );
        }
        catch( Exception e ) {
        }
    }

    /**
     * Draws the specified JCIF1 resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJCIF1( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        try {
            // Width and height are 16-bit big-endian, so at most 65535.
            int new_width = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );
            int new_height = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );

            // A negative width or height means the image's own size.
            if( height < 0 ) {
                height = new_height;
            }
            if( width < 0 ) {
                width = new_width;
            }

            clipRect( x, y, width, height );
            translate( -xoff, -yoff );

            // read the pixel data, 8 vertical pixels per byte
            int rows = ( ( new_height % 8 ) == 0 ) ? ( new_height / 8 ) : ( ( new_height / 8 ) + 1 );
            // One byte holds 8 vertically stacked pixels, and the rows of bytes round up. Example:
            // height 20 gives 3 byte rows, so width 16 needs 48 bytes.
            byte[] data = new byte[new_width * rows];

            resource.read( data, 0, data.length );
            // The whole bitmap is read before the loop, so seek(0, true) can come before drawing.
            resource.seek( 0, true );

            for( int yi = 0; yi < new_height; yi++ ) {
                for( int xi = 0; xi < new_width; xi++ ) {
                    if( xi >= xoff && yi >= yoff && ( xi - xoff ) < width && ( yi - yoff ) < height ) {
                        // Pixel (xi, yi) is bit yi % 8 of byte xi + width * (yi / 8), with bit 0
                        // on top. Example: width 16, pixel (5, 10) is bit 2 of byte 21.
                        if( ( data[( xi ) + new_width * ( yi / 8 )] & ( 1 << ( yi % 8 ) ) ) != 0 ) {
                            // pixel on
                            drawPixel( xi + x, yi + y, m_foregroundColor,
                                    m_backgroundColor, m_drawMode );
                        }
                        else {
                            if( ( m_drawMode & 8 ) == 0 ) {
                                // pixel off
                                drawPixel( xi + x, yi + y,
                                        m_backgroundColor, m_foregroundColor, m_drawMode );
                            }
                        }
                    }
                }
            }
        }
        catch( Exception exc ) {
            String message = resourceBundle.getString( "resource.error.drawing" ) + " '"
                    + resource.getName() + "'!";
            logger.warn( message );
            rewind( resource );
        }
        // Undoes the translate from the try block. setClip then restores the saved clip whether
        // decoding succeeded or threw. If the saved clip was empty, setClip only zeroes its size
        // and leaves x and y as they are now.
        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Draws the specified resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJCIF4( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        warnUnsupportedDisplayFileformat( resource.getName() );

        try {
            int new_width = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );
            int new_height = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );

            if( height < 0 ) {
                height = new_height;
            }
            if( width < 0 ) {
                width = new_width;
            }

            clipRect( x, y, width, height );
            translate( -xoff, -yoff );

            // Only the low nibble is used. Pixels with this palette index are skipped when
            // drawing, which leaves them transparent.
            int colorIndex = resource.read();

            /* --- get background color index --- */
            int backgroundIndex = colorIndex & 0x0f;

            // Bit 0 selects run-length compression and bit 1 says no palette follows.
            int mode = resource.read();

            /* --- get the mode (compression or not) --- */
            boolean compressed = ( mode & 0x01 ) == 0x01;

            /* --- get the mode (palette or not) --- */
            boolean noPalette = ( mode & 0x02 ) == 0x02;

            /* --- get the colors --- */
            RGB[] rgbs = new RGB[16];
            int red, green, blue;
            int palettebytes = 0;
            // Without a palette, palettebytes stays 0 and only the 14 header bytes are taken off
            // the length.
            if( !noPalette ) {
                for( int i = 0; i < 16 * 3; i += 3 ) {
                    red = resource.read();
                    green = resource.read();
                    blue = resource.read();
                    rgbs[i / 3] = new RGB( red, green, blue );
                }
                palettebytes = 48;
            }

            /* --- create the palette --- */
            PaletteData palette = new PaletteData( rgbs );

            // Compressed data is one byte per run. The high nibble is the count (0 means 16) and
            // the low nibble is the palette index. Example: 0x35 is 3 pixels of index 5, and 0x07
            // is 16 pixels of index 7.
            if( compressed ) {
                // 14 is the bytes already read: 4 magic, 2 version, 2 bits, 2 width, 2 height, 1
                // color index, 1 mode. With a palette, 48 more are taken off (16 entries * 3
                // bytes), 62 in all. Everything left is pixel data.
                byte[] imagedata = new byte[resource.length() - palettebytes - 14];
                resource.read( imagedata, 0, imagedata.length );

                // copy data to the ImageData object
                ImageData data = new ImageData( new_width, new_height, 4, palette );
                int xi = 0;
                int yi = 0;

                /* --- walk through whole byte array --- */
                for( int c = 0; c < imagedata.length; c++ ) {

                    /* get the pixel count value */
                    int count = ( imagedata[c] >> 4 ) & 0x0f;

                    /* 0 implies 16 */
                    if( count == 0 )
                        count = 16;

                    /* get the pixel color value */
                    int d = imagedata[c] & 0x0f;

                    /* write as often as shown by pixel count */
                    for( int k = 0; k < count; k++ ) {
                        data.setPixel( xi, yi, d );
                        xi++;
                    }

                    /* convert x value */
                    if( xi >= new_width ) {
                        xi = 0;

                        // increment y value
                        yi++;
                        // break from loop if yi is too big
                        if( yi > new_height - 1 ) {
                            break;
                        }
                    }
                }

                for( int xj = 0; xj < new_width; xj++ ) {
                    for( int yj = 0; yj < new_height; yj++ ) {
                        int pixel = data.getPixel( xj, yj );
                        if( pixel != backgroundIndex ) {
                            RGB rgb = palette.getRGB( pixel );
                            // Palette colors are made fully opaque. fg and bg are the same, so the
                            // inverse bit has no effect here.
                            int color = 0xff000000 + ( rgb.red << 16 )
                                    + ( rgb.green << 8 ) + ( rgb.blue );
                            drawPixel( x + xj, y + yj, color, color, m_drawMode );
                        }
                    }
                }
            }
            else {
                byte[] pixels = new byte[resource.length() - palettebytes - 14];
                resource.read( pixels, 0, pixels.length );

                // copy data to the ImageData object
                ImageData imagedata = new ImageData( new_width, new_height, 4, palette );
                int xi = 0;
                int yi = 0;

                /* --- walk through whole byte array --- */
                for( int c = 0; c < pixels.length; c++ ) {

                    /* get the pixel color value (2 per byte) */
                    int pixelpair = pixels[c];
                    // Two pixels per byte, high nibble first. For an odd width the low nibble of a
                    // row's last byte is dropped, so each row starts on a new byte. Example: width
                    // 5 takes 3 bytes per row.
                    int pixel1 = ( pixelpair >> 4 ) & 0x0f;
                    int pixel2 = pixelpair & 0x0f;

                    /* write the 1st pixel */
                    imagedata.setPixel( xi, yi, pixel1 );

                    /* convert x value */
                    xi++;
                    if( xi < new_width ) {
                        // write 2nd pixel
                        imagedata.setPixel( xi, yi, pixel2 );
                        xi++;
                    }

                    /* convert x value */
                    if( xi >= new_width ) {
                        xi = 0;

                        // increment y value
                        yi++;
                        // break from loop if yi is too big
                        if( yi > new_height - 1 ) {
                            break;
                        }
                    }
                }

                for( int xj = 0; xj < new_width; xj++ ) {
                    for( int yj = 0; yj < new_height; yj++ ) {
                        int pixel = imagedata.getPixel( xj, yj );
                        if( pixel != backgroundIndex ) {
                            RGB rgb = palette.getRGB( pixel );
                            int color = 0xff000000 + ( rgb.red << 16 )
                                    + ( rgb.green << 8 ) + ( rgb.blue );
                            drawPixel( x + xj, y + yj, color, color, m_drawMode );
                        }
                    }
                }
            }

            resource.seek( 0, true );
        }
        catch( Exception exc ) {
            String message = resourceBundle.getString( "resource.error.drawing" ) + " '"
                    + resource.getName() + "'!";
            logger.warn( message );
            rewind( resource );
        }
        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Draws the specified JCIF8 resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJCIF8( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        warnUnsupportedDisplayFileformat( resource.getName() );

        try {
            int new_width = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );
            int new_height = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );

            if( height < 0 ) {
                height = new_height;
            }
            if( width < 0 ) {
                width = new_width;
            }

            clipRect( x, y, width, height );
            translate( -xoff, -yoff );

            // The stored byte is the palette size minus one, so 0 means 1 entry and 255 means 256.
            // Each entry is 4 bytes: alpha, red, green, blue.
            int paletteLength = resource.read();
            paletteLength++;

            // skip three bytes
            resource.read();
            resource.read();
            resource.read();

            int alpha, red, green, blue;

            int[] rgbs = new int[paletteLength];

            // read the ARGB palette
            for( int i = 0; i < paletteLength; i++ ) {
                alpha = resource.read();
                red = resource.read();
                green = resource.read();
                blue = resource.read();
                rgbs[i] = ( alpha << 24 ) + ( red << 16 )
                        + ( green << 8 ) + ( blue );
            }

            int pixelcount = 0;
            int colorindex = 0;
            int index = 0;

            // The loop stops once the runs cover width * height pixels. A run that passes the end
            // is drawn in full, since only the sum is checked.
            for( int sum = 0; sum < new_width * new_height; sum += pixelcount ) {
                pixelcount = resource.read();
                if( pixelcount < 0 ) {
                    break;
                }
                // Run-length coding by the count byte. 128..255 starts a literal run of count -
                // 127 single indices (128 gives 1, 255 gives 128). 0..127 is one index repeated
                // count + 1 times (0 gives 1, 127 gives 128). Example: 0x82 (130) is followed by 3
                // indices; 0x04 is followed by one index drawn 5 times.
                if( pixelcount > 127 ) {
                    // literal run: count - 127 single color indices follow
                    pixelcount -= 127;
                    for( int i = 0; i < pixelcount; i++ ) {
                        colorindex = resource.read();
                        // index walks the image row by row. Example: width 10, index 23 gives
                        // column 3, row 2. The palette ARGB value is passed as both colors, so
                        // palette alpha goes through drawPixel's blending.
                        drawPixel( x + ( index % new_width ), y + ( index / new_width ),
                                rgbs[colorindex], rgbs[colorindex], m_drawMode );
                        index++;
                    }
                } // pixelcount <= 127
                else {
                    // repeated run: count = 0 means count = 1
                    pixelcount++;
                    colorindex = resource.read();
                    for( int i = 0; i < pixelcount; i++ ) {
                        drawPixel( x + ( index % new_width ), y + ( index / new_width ),
                                rgbs[colorindex], rgbs[colorindex], m_drawMode );
                        index++;
                    }
                }
            }

            resource.seek( 0, true );
        }
        catch( Exception exc ) {
            String message = resourceBundle.getString( "resource.error.drawing" ) + " '"
                    + resource.getName() + "'!";
            logger.warn( message );
            rewind( resource );
        }

        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Draws the specified JCIF16 resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJCIF16( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        warnUnsupportedDisplayFileformat( resource.getName() );

        try {
            int new_width = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );
            int new_height = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );

            if( height < 0 ) {
                height = new_height;
            }
            if( width < 0 ) {
                width = new_width;
            }

            clipRect( x, y, width, height );
            // clipRect must come before translate so the clip is cut in screen coordinates.
            // Afterwards the clip starts at x + xoff. With no earlier translation, image columns
            // xoff .. xoff + width - 1 pass and land on screen columns x .. x + width - 1. Rows
            // work the same way with yoff.
            translate( -xoff, -yoff );

            for( int dy = 0; dy < new_height; dy++ ) {
                for( int dx = 0; dx < new_width; dx++ ) {
                    int alphapixel = resource.read() << 8;
                    int pixel = alphapixel | resource.read();

                    // a is the whole first byte as read, so it holds the same bits as red and the
                    // top of green.
                    int a = alphapixel >> 8;
                    // Each 5-bit field widens to 8 bits by shifting it to the top of the byte and
                    // repeating its top 3 bits below: 31 (11111) becomes 255, 16 (10000) becomes
                    // 132 (10000100), 0 stays 0. Red uses bits 10-14, green bits 5-9, blue bits
                    // 0-4.
                    int r = ( ( pixel & 0x7c00 ) >> 7 ) | ( ( pixel & 0x7000 ) >> 12 );
                    int g = ( ( pixel & 0x03e0 ) >> 2 ) | ( ( pixel & 0x03e0 ) >> 7 );
                    int b = ( ( pixel & 0x001f ) << 3 ) | ( ( pixel & 0x001f ) >> 2 );

                    int rgb = ( a << 24 ) | ( r << 16 ) | ( g << 8 ) | b;
                    drawPixel( x + dx, y + dy, rgb, rgb, m_drawMode );
                }
            }
            resource.seek( 0, true );
        }
        catch( Exception exc ) {
            String message = resourceBundle.getString( "resource.error.drawing" ) + " '"
                    + resource.getName() + "'!";
            logger.warn( message );
            rewind( resource );
        }

        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Draws the specified JCIF24 resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJCIF24( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        warnUnsupportedDisplayFileformat( resource.getName() );

        try {
            int new_width = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );
            int new_height = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );

            if( height < 0 ) {
                height = new_height;
            }
            if( width < 0 ) {
                width = new_width;
            }

            clipRect( x, y, width, height );
            translate( -xoff, -yoff );

            for( int dy = 0; dy < new_height; dy++ ) {
                for( int dx = 0; dx < new_width; dx++ ) {
                    int r = resource.read();
                    int g = resource.read();
                    int b = resource.read();

                    // 24-bit pixels are R, G, B bytes and always opaque.
                    int rgb = 0xff000000 | ( r << 16 ) | ( g << 8 ) | b;
                    drawPixel( x + dx, y + dy, rgb, rgb, m_drawMode );
                }
            }
            resource.seek( 0, true );
        }
        catch( Exception exc ) {
            String message = resourceBundle.getString( "resource.error.drawing" ) + " '"
                    + resource.getName() + "'!";
            logger.warn( message );
            rewind( resource );
        }

        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Draws the specified JCIF32 resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJCIF32( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        warnUnsupportedDisplayFileformat( resource.getName() );

        try {
            int new_width = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );
            int new_height = ( ( resource.read() & 0xff ) << 8 ) | ( resource.read() & 0xff );

            if( height < 0 ) {
                height = new_height;
            }
            if( width < 0 ) {
                width = new_width;
            }

            clipRect( x, y, width, height );
            translate( -xoff, -yoff );

            for( int dy = 0; dy < new_height; dy++ ) {
                for( int dx = 0; dx < new_width; dx++ ) {
                    int a = resource.read();
                    int r = resource.read();
                    int g = resource.read();
                    int b = resource.read();

                    // 32-bit pixels are A, R, G, B bytes, and alpha is blended by drawPixel.
                    int rgb = ( a << 24 ) | ( r << 16 ) | ( g << 8 ) | b;
                    drawPixel( x + dx, y + dy, rgb, rgb, m_drawMode );
                }
            }
            resource.seek( 0, true );
        }
        catch( Exception exc ) {
            String message = resourceBundle.getString( "resource.error.drawing" ) + " '"
                    + resource.getName() + "'!";
            logger.warn( message );
            rewind( resource );
        }

        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Draws the specified JPG resource on a position.
     *
     * @param resource
     *            The resource to draw.
     * @param x
     *            The x position to start drawing on the rendering screen.
     * @param y
     *            The y position to start drawing on the rendering screen.
     * @param width
     *            The length of the x plane in the image.
     * @param height
     *            The length of the y plane in the image.
     * @param xoff
     *            The plane shifting x position in the image.
     * @param yoff
     *            The plane shifting y position in the image.
     */
    private synchronized void drawJPG( Resource resource, int x, int y, int width,
            int height, int xoff, int yoff ) {

        // No catch here: an unreadable stream makes the ImageData constructor throw before the
        // clip or translation is touched.
        int oldclipx = m_clipX;
        int oldclipy = m_clipY;
        int oldclipWidth = m_clipWidth;
        int oldclipHeight = m_clipHeight;

        // create imagedata
        ImageData imageData = new ImageData( resource.getStream() );

        // set right height value
        if( height < 0 | height > imageData.height ) {
            height = imageData.height;
        }

        // set right width value
        if( width < 0 | width > imageData.width ) {
            width = imageData.width;
        }

        // clip the right rectangle
        clipRect( x, y, width, height );

        // translate it to the right position
        translate( -xoff, -yoff );

        // draw it to the screen
        int yi;
        int xi;
        for( yi = 0; yi < imageData.height; yi++ ) {
            for( xi = 0; xi < imageData.width; xi++ ) {
                int pixel = imageData.getPixel( xi, yi );
                RGB rgb = imageData.palette.getRGB( pixel );
                int color = 0xff000000 + ( rgb.red << 16 ) + ( rgb.green << 8 )
                        + ( rgb.blue );

                // JPEG pixels always use draw mode 0 and are opaque, whatever m_drawMode is.
                drawPixel( x + xi, y + yi, color, color, 0 );
            }
        }

        translate( xoff, yoff );
        setClip( oldclipx, oldclipy, oldclipWidth, oldclipHeight );
    }

    /**
     * Logs a warning, if this graphics instance is not an XDisplay and so may
     * not support the color file formats.
     */
    private void warnUnsupportedDisplayFileformat( String filename ) {
        // Logged on every draw of a color image to a non-XDisplay; drawing still goes ahead.
        if( !( this instanceof XDisplay ) ) {
            logger.warn( "The display class doesn't support the given fileformat of file:  "
                    + filename );
        }
    }

    /**
     * Draws a UTF-8 String.
     *
     * @param str
     *            String to draw.
     * @param x1
     *            x value of the position to start drawing.
     * @param y1
     *            y value of the position to start drawing.
     * @param width
     *            The width of the given string.
     * @param height
     *            The height of the given string.
     * @param xoff
     *            The pixel shift to the right (looks like the screen scollus to
     *            the left).
     * @param yoff
     *            The pixel shift to the bottom (looks like the screen scollus to
     *            the top).
     */
    private void drawUTF8String( String[] str, int x1, int y1, int width, int height,
            int xoff, int yoff ) {

        // Each char is a cell 2 pixels wide and 8 high, so widths count 2 columns per char of the
        // first row and heights 8 rows per string.
        int w = ( str[0].length() ) << 1; // 2 columns per char

        // -1 for width means width of the whole string
        if( width == -1 ) {
            width = w;
        }

        // -1 for height means height of the whole string
        if( height == -1 ) {
            height = ( str.length ) << 3; // 3 means *8
        }

        // +7 to make the division round up to the next row of cells
        int y2 = ( ( yoff + height ) >= ( str.length ) << 3 ) ? ( str.length ) : ( ( yoff + height + 7 ) >> 3 );

        // range of chars to draw in each row (2 pixel columns per char)
        int minXCount = xoff >> 1;
        // Example: xoff 3, width 6 gives minXCount 1 and maxXCount 5, so chars 1..4 hold pixel
        // columns 2..9. The x >= x1 and x + 1 < x1 + width checks below trim this to columns 3..8.
        int maxXCount = ( ( width + ( ( xoff % 2 ) + 1 ) ) >> 1 ) + minXCount;

        // outside string means no more must be drawn
        if( maxXCount > w >> 1 ) {
            maxXCount = w >> 1;
        }

        // set start coordinate
        int startX = x1 - ( xoff % 2 );

        int x;
        int y;
        int cols;
        int c; // character bitmap
        int rows;

        // Example: yoff 5, height 10 with enough rows gives y2 = (15 + 7) >> 3 = 2. Cell row 0
        // draws pixel rows 5..7 and row 1 draws rows 0..6, 10 in all.
        for( rows = ( yoff >> 3 ); rows < y2; rows++ ) {
            // reset x for each row
            x = startX;

            for( cols = minXCount; cols < maxXCount; cols++ ) {
                // Every row must have at least maxXCount chars, or charAt throws
                // StringIndexOutOfBoundsException.
                c = str[rows].charAt( cols );
                int yoffset = ( rows == yoff >> 3 ) ? ( yoff & 7 ) : 0;
                int yend = ( rows == y2 - 1 ) ? Math.min( 8, 8 - ( ( y2 << 3 ) - ( yoff + height ) ) ) : 8;
                y = y1 - yoff + yoffset + ( rows << 3 ); // cell is 8 px high
                for( int row = yoffset; row < yend; row++ ) {
                    // The high byte is the left column and the low byte the right column, with bit
                    // n as pixel row n. Example: 0x0180 sets the left column's row 0 and the right
                    // column's row 7.
                    boolean leftPixel = ( c & ( 1 << ( row + 8 ) ) ) != 0;
                    boolean rightPixel = ( c & ( 1 << row ) ) != 0;

                    // startX sits one pixel left of x1 for an odd xoff, and this check drops that
                    // half cell. Background pixels are always painted here; bit 8 is not checked.
                    if( x >= x1 ) {
                        if( leftPixel ) {
                            drawPixel( x, y, m_foregroundColor, m_backgroundColor,
                                    m_drawMode );
                        }
                        else {
                            drawPixel( x, y, m_backgroundColor, m_foregroundColor,
                                    m_drawMode );
                        }
                    }
                    if( x + 1 < x1 + width ) {
                        if( rightPixel ) {
                            drawPixel( x + 1, y, m_foregroundColor, m_backgroundColor,
                                    m_drawMode );
                        }
                        else {
                            drawPixel( x + 1, y, m_backgroundColor, m_foregroundColor,
                                    m_drawMode );
                        }
                    }
                    y++;
                }
                x += 2;
            }
        }
    }

    /**
     * Draws a single pixel with the given color and the current draw mode.
     *
     * @param x
     *            The x position to draw.
     * @param y
     *            The y position to draw.
     * @param fgcolor
     *            The color of the pixel.
     * @param bgcolor
     *            The background color. (Used for draw inverted and some
     *            dithering-algorithms.)
     * @param drawmode
     *            The draw mode.
     */
    protected void drawPixel( int x, int y, int fgcolor, int bgcolor, int drawmode ) {
        // swap foreground color if the inverse bit is set
        if( ( drawmode & 4 ) != 0 ) {
            // Bit 4 is the inverse flag and draws the second color instead. clearRect passes the
            // colors swapped, so in inverse mode it paints the foreground.
            fgcolor = bgcolor;
        }

        // check if pixel is in the clip area
        if( x >= m_clipX && y >= m_clipY && x < m_clipX + m_clipWidth
                && y < m_clipY + m_clipHeight ) {

            // first move x and y to the new translated position
            x += m_translateX;
            // The clip test above uses untranslated coordinates; only the buffer access is
            // translated.
            y += m_translateY;

            // get the basic draw mode
            int basicdrawmode = ( drawmode & DRAWMODEMASK ) & ~4;
            int pixel = m_displayBuffer.getPixel( x, y );

            /** use foreground and background color with alpha value */
            int alpha = fgcolor >> 24 & 0xff;

            /** completely transparent -> return without drawing */
            if( 0 == alpha ) {
                // A fully transparent color changes nothing in any draw mode, including XOR.
                return;
            }
            /** not completely opaque */
            else if( 0xff != alpha ) {
                // use all color components
                int red = ( fgcolor >> 16 ) & 0xff;
                int green = ( fgcolor >> 8 ) & 0xff;
                int blue = ( fgcolor >> 0 ) & 0xff;

                // for destination calculate color
                int dred = ( pixel >> 16 ) & 0xff;
                int dgreen = ( pixel >> 8 ) & 0xff;
                int dblue = ( pixel >> 0 ) & 0xff;

                // calculate the new color value
                fgcolor = 0xff000000
                        | ( ( ( ( 0xff - alpha ) * dred ) + ( alpha * red ) ) / 0xff ) << 16
                        | ( ( ( ( 0xff - alpha ) * dgreen ) + ( alpha * green ) ) / 0xff ) << 8
                        | ( ( ( ( 0xff - alpha ) * dblue ) + ( alpha * blue ) ) / 0xff );
            }
            /** completely opaque -> we can proceed */

            int newPixel = pixel;

            // basicdrawmode is 0..3 only: mask 7, then bit 4 cleared. 0 replaces, 1 ANDs, 2 ORs
            // and 3 XORs with the buffer pixel. Bit 8, used for transparent backgrounds, never
            // reaches here.
            switch( basicdrawmode ) {
                case 0:
                default:
                    newPixel = fgcolor;
                    break;
                case 1:
                    newPixel = newPixel & fgcolor;
                    break;
                case 2:
                    newPixel = newPixel | fgcolor;
                    break;
                case 3:
                    newPixel = newPixel ^ fgcolor;
                    break;
            }

            // The buffer is written only when the value changes.
            if( newPixel != pixel ) {
                m_displayBuffer.drawPixel( x, y, newPixel );
            }
        }
    }

    /**
     * Intersects the current clip area with the given rectangle. If the
     * areas do not overlap, the clip gets a width and height of 0.
     *
     * @param nx
     *            The x postition of the rectangle.
     * @param ny
     *            The y postition of the rectangle.
     * @param nw
     *            The width of the rectangle.
     * @param nh
     *            The height of the rectangle.
     * @return true if the resulting clip area is not empty.
     */
    protected boolean clipRect( int nx, int ny, int nw, int nh ) {
        // A non-positive size empties the clip, and the clip stays empty until setClip.
        if( nw <= 0 || nh <= 0 ) {
            // current clip area not cover the area than it is not drawed
            m_clipWidth = 0;
            m_clipHeight = 0;
            return false;
        }

        // Intersection can only shrink the clip, so an empty clip stays empty.
        if( m_clipWidth == 0 || m_clipHeight == 0 ) {
            return false;
        }
        // Example: clip (0,0,128,64) and rectangle (100,50,50,50) give (100,50,28,14).
        int cx1 = m_clipX > nx ? m_clipX : nx;
        int cy1 = m_clipY > ny ? m_clipY : ny;
        int cx2 = m_clipX + m_clipWidth;

        if( cx2 > nx + nw ) {
            cx2 = nx + nw;
        }

        int cy2 = m_clipY + m_clipHeight;
        if( cy2 > ny + nh ) {
            cy2 = ny + nh;
        }

        if( cx1 >= cx2 || cy1 >= cy2 ) {
            // current clip area not cover the area than it is not drawed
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
     * Translates the drawing position of this graphics instance by the specified
     * values.
     *
     * @param dx
     *            The delta for checking the x value.
     * @param dy
     *            The delta for checking the y value.
     */
    protected void translate( int dx, int dy ) {
        // dx and dy may be negative to shift back
        m_translateX += dx;
        m_translateY += dy;

        // the clip must be shifted the other way
        m_clipX -= dx;
        m_clipY -= dy;
    }

    /**
     * Sets the new clip values. The clip is implemented as a vector of four
     * values, x, y, width and height. All subsequent drawing operations must be
     * clipped to the bounds imposed by the clip.
     *
     * @param nx
     *            The new x postition of the clip.
     * @param ny
     *            The new y postition of the clip.
     * @param nw
     *            The new width of the clip.
     * @param nh
     *            The new height of the clip.
     */
    protected void setClip( int nx, int ny, int nw, int nh ) {
        // An empty clip zeroes only its size; x and y keep their old values.
        if( nw <= 0 || nh <= 0 ) {
            // an empty clip area disables all drawing
            m_clipWidth = 0;
            m_clipHeight = 0;
        }
        else {
            m_clipWidth = nw;
            m_clipHeight = nh;
            m_clipX = nx;
            m_clipY = ny;
        }
    }

    /**
     * Sets the mode for stroke actions (like draw line or draw rect).
     *
     * @param mode
     *            The new stroke mode.
     */
    protected void setStrokeMode( int mode ) {
        m_strokeMode = mode;
    }

}
