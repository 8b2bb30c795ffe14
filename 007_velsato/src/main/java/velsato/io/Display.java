package velsato.io;

import java.util.Hashtable;

import velsato.ise.arch.jcvm.APIMapper;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base class for all kind of displays that supports given methods.
 * <br />
 * All drawing is done pixel by pixel into the display buffer of the
 * mapped display model.
 */
public class Display implements Graphics {

    /** The output logger */
    private static Log log = LogFactory.getLog(Display.class);

    /**
     * Load and format errors are reported through this framework logger; the commons log above
     * only traces calls at debug and info level.
     */
    private static Logger logger = LoggerFactory.createLogger("API");
    
    /** The string table containing all text messages from the resource bundle */
    private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.api");

    /**
     * Draw mode value <code>NEGATIVE</code>.
     * <p />
     * Use this constant with <code>setDrawMode</code>.
     */
    public final static int NEGATIVE = 2;
    
    /**
     * Color value <code>OFF</code>.
     * <p />
     * Use this constant with <code>setColor</code> or <code>setBackground</code>.
     */
    public final static int OFF = 0;
    
    /**
     * Color value <code>ON</code>.
     * <p />
     * Use this constant with <code>setColor</code> or <code>setBackground</code>.
     */
    public final static int ON = 1;
    
    /** The mask for the drawing modes. Bits that are not within this mask are ignored. */
    private static final int DRAWMODEMASK = 0x00000007;
    
    /** The standard font to display text in the predefined font. */
    private static final Font STANDARDFONT = new SystemFont();
    
    /**
     * Meta-name of the system font to be supplied to <code>setFont</code>. Corresponds to
     * the predefined system font.
     */
    public static final String SYSTEMFONT = null;

    /**
     * The background color (normally set by <code>setBackground</code>).
     * Default this is OFF.
     */
    private int m_backgroundColor = OFF;

    /**
     * The foreground color (normally set by <code>setColor</code>).
     * Default this is ON.
     */
    private int m_foregroundColor = ON;

    /** The current draw mode */
    private int m_drawMode = 0;

    /** Current font used for text drawing. normally set by <code>setFont</code>. */
    private Font m_font = STANDARDFONT;
    
    /** Font cache hastable */
    private static Hashtable<String, Font> m_fontCache = new Hashtable<String, Font>();

    /** Abstract display buffer to be used for drawing */
    private AbstractDisplayBuffer m_displayBuffer;

    /**
     * Creates a display.
     */
    public Display() {
	    
        // Every drawing method dereferences m_displayBuffer, so they all depend on this lookup
        // returning the buffer mapped for "velsato.io.Display".
        log.info("new Display");

        // Map display model
	m_displayBuffer = (AbstractDisplayBuffer) APIMapper.getInstance().getModelEntity("velsato.io.Display");
	    
    }

    /**
     * Clears the graphics buffer and fills it according to the backgroundColor */
    public void clearDisplay() {
        log.debug("");
        // Writes straight into the buffer and bypasses drawPixel, so the draw mode and its
        // inversion bit do not apply here, unlike clearRect. The area is the whole buffer as
        // reported by getWidth and getHeight.
        for(int x = 0; x < m_displayBuffer.getWidth(); x++) {
            for(int y = 0; y < m_displayBuffer.getHeight(); y++) {
                m_displayBuffer.drawPixel(x, y, m_backgroundColor);
            }
        }
    }

    /**
     * Clears the given rectangle by filling it with the background color.
     * @param y y value of the top-left corner to clear
     * @param x x value of the top-left corner to clear
     * @param width width of the rectangle to fill
     * @param height height of the rectangle to fill
     */
    public synchronized void clearRect(int x, int y, int width, int height) {
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
        // Goes through drawPixel with the colors swapped, so the draw mode applies. With the
        // inversion bit set, the area is painted in the foreground color. Zero or negative sizes
        // draw nothing.
        for(int xi = 0; xi < width; xi++) {
            for(int yi = 0; yi < height; yi++) {            
                drawPixel(x + xi, y + yi, m_backgroundColor, m_foregroundColor, m_drawMode);
            }
        }
    }

    /**
     * Retrieves the Unicode code point value of the character at the specified index.
     * @param str     - characters to search in
     * @param index   - the index to the Unicode characters being examined
     * @return the code point at the given index
     * @throws StringIndexOutOfBoundsException if the given index is negative or is equal to or greater 
     *              than the length of the string
     */
    private int codePointAt(String str, int index) {
        // the length of the character sequence:
        int length = str.length();
        // wrong index
        if (index < 0 || index >= length) {
            // Rejects indexes outside 0..length-1 before the array access.
            throw new StringIndexOutOfBoundsException(index);
        }
        // the characters to search in:
        char[] chars = str.toCharArray();
        // first char of the code point
        char lead_c = chars[index++];
        // combine a high surrogate with a following low surrogate
        if (lead_c >= 0xD800 && lead_c <= 0xDBff && index < length) {
            // A high surrogate only combines when a following char exists and is a low surrogate;
            // otherwise the lone surrogate is returned as it is.
            char next_c = chars[index];
            if (next_c >= 0xDC00 && next_c <= 0xDFFF) {
                int high = lead_c - 0xD800;
                int low = next_c - 0xDC00;
                int code = (high << 10) + low + 0x10000;
                return code;
            }
        }
        // no surrogate pair: the char itself is the code point
        return lead_c;
    }

    /**
     * Draw a character.
     * <br />
     * @param c The character to draw.
     * @param x The position horizontally.
     * @param y The position vertically.
     * @return the width of the character to be drawn
     */
    public int drawChar(char c, int x, int y) {
        // Sizes of -1 mean no clipping, and offsets of 0 start at the letter's first column. The
        // width includes the blank spacing column, or is 0 if the font has no visible letter for
        // c.
        int width = this.drawString(String.valueOf(c), x, y, -1, -1, 0, 0);
        log.debug("c: " + c + ", x: " + x + ", y:" + y + " > return: " + width);
        return width;
    }

    /**
     * Draw an image.
     *
     * @param drawable
     *             String array containing a bitmap (each char is 16 pixels long -> scaled by 8 vertically).<br />
     *             Resource containing a 1-bit bitmap with JCIF header.<br />
     *             Object implementing Drawable
     * @param x x value of the top-left corner for drawing the image
     * @param y y value of the top-left corner for drawing the image
     */
    public synchronized void drawImage(Object drawable, int x, int y) {
    	
        log.debug("drawable: " + drawable + ", x: " + x + ", y:" + y);
    	
        // A width and height of -1 select the full natural size of the drawable; 0 would make the
        // full overload return without drawing.
        drawImage(drawable, x, y, -1, -1, 0, 0);
    }

    /**
     * Draw an image with a region.
     *
     * @param drawable
     *             String array containing a bitmap (each char is 16 pixels long -> scaled by 8 vertically).<br />
     *             Resource containing a 1-bit bitmap with JCIF header.<br />
     *             Object implementing Drawable
     * @param x x value of the top left corner for drawing the image
     * @param y y value of the top left corner for drawing the image
     * @param width width of the visible image area
     * @param height height of the visible image area
     * @param xoff x value of the top-left corner of the visible image area
     * @param yoff y value of the top-left corner of the visible image area
     */
    public synchronized void drawImage(Object drawable, int x, int y, int width, int height, int xoff, int yoff) {
        log.debug("drawable: " + drawable + ", x: " + x + ", y:" + y + ", width: " + width + ", height: " + height + ", xoff: " + xoff + ", yoff: " + yoff);
    
        // no dimension: nothing to do
        if (width == 0 || height == 0) {
            // Only 0 stops here; -1 is passed on and means "full size" to the drawing helpers.
            return;
        }
        
        // no drawable specified, draw a rectangle
        if (drawable == null) {
            // With the -1 sizes from the three-argument overload nothing is filled, since fillRect
            // only loops over positive sizes.
            fillRect(x, y, width, height);
    	// JCIF resource
        } else if (drawable instanceof Resource) {
    	    // Tested before the Drawable fallback, so an object that is both a Resource and a
    	    // Drawable is drawn as a JCIF image.
    	    drawResource((Resource)drawable, x, y, width, height, xoff, yoff);
        // String array containing an image
        } else if (drawable instanceof String[]) {
            drawUTF8String((String[])drawable, x, y, width, height, xoff, yoff); 
	    // String
        } else if (drawable instanceof String) {
            // The text width returned here is dropped. Objects matching none of these types are
            // cast to Drawable, which throws ClassCastException for any other class.
            drawString((String)drawable, x, y, width, height, xoff, yoff);
    	// Drawable interface implemented
        } else {   
    	    ((Drawable)drawable).draw(this, x, y, width, height, xoff, yoff);
        }

    }
    
    /**
     * Draw a 1BIT JCIF resource at the given position
     *
     * @param resource JCIF resource to be drawn
     * @param x x value of the top-left corner to draw the resource onto
     * @param y y value of the top-left corner to draw the resource onto
     */
    private void drawJCIF1(Resource resource, int x, int y, int width, int height, int xoff, int yoff) {
	// Expects the stream to stand just past the eight header bytes consumed by drawResource. Width
	// and height are 16-bit big-endian values, and the mask keeps only the low byte of each read,
	// so 0x01, 0x40 gives 320. The resource is rewound after reading so the next call finds the
	// header again. Any exception ends drawing silently.
	try {
	    
	    // Get width and height from header
	    int new_width = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);
	    int new_height = ((resource.read() & 0xFF) << 8) | (resource.read() & 0xFF);
	    
	    // if one dimension is empty, use dimensions from the image
	    if (height < 0) {
	        // Negative sizes, such as the -1 default, are replaced by the image size. A size of 0
	        // never reaches here because drawImage returns first.
	        height = new_height;
	    }
	    if (width < 0) {
	        width = new_width;
	    }
	    
	    // number of 8-pixel rows, rounded up
	    int rows = (new_height % 8 == 0)?(new_height / 8):(new_height / 8 + 1);
	    
	    // create buffer for data
	    byte[] data = new byte[new_width * rows];
	    
	    // read all data at once
	    resource.read(data, 0, data.length);

	    // set position back to start
	    resource.seek(0, true);
	    
	    // draw all pixels to the screen
	    for(int yi = 0; yi < new_height; yi++) {
		// Pixel data is stored in bands of eight rows, one byte per column with bit 0 at the top.
		// A 10 x 20 image has 3 bands and 30 bytes, and pixel (4, 13) is bit 5 of data[4 + 10 *
		// 1].
		for(int xi = 0; xi < new_width; xi++) {
		    // check whether the pixel is within the visible part
    		    if (xi >= xoff && yi >= yoff && xi - xoff < width && yi - yoff < height) {
		        // set value
		        if ((data[xi + new_width * (yi / 8)] & (1 << (yi % 8))) != 0) {
		            // Set bits use the foreground and clear bits the background, so the whole
		            // visible window is overwritten, not just the set pixels. The window is xoff
		            // <= xi < xoff + width and yoff <= yi < yoff + height, shifted to start at (x,
		            // y).
		            drawPixel(xi + x - xoff, yi + y - yoff, m_foregroundColor, m_backgroundColor, m_drawMode);
		        } else {
		            drawPixel(xi + x - xoff, yi + y - yoff, m_backgroundColor, m_foregroundColor, m_drawMode);
		        }
		    }
		}
	    }
	} catch(Exception exc) {
	    // errors while reading are ignored, but the resource is rewound
	    try {
		resource.seek(0, true);
	    } catch(Exception e) {
	    }
	}
    }

    /**
     * Draws the specified line using the current color.
     * This is done in the current drawing mode on Graphics that support it.
     * First and last pixel are exchanged if x1 > x2, thus giving a slightly different
     * effect than drawing a line from x2,y2 to x1,y1
     *
     * @param x1 the x value of the first point
     * @param y1 the y value of the first point
     * @param x2 the x value of the second point
     * @param y2 the y value of the second point
     */
    public void drawLine(int x1, int y1, int x2, int y2)
    {
        // Bresenham line with both end points drawn and exactly one pixel per step along the major
        // axis, so XOR mode never toggles a pixel twice within one line.
        log.debug("x1: " + x1 + ", y1: " + y1 + ", x2: " + x2 + ", y2: " + y2);
        
	int dx,dy,error, c1, c2;

	dx = x2-x1;
	dy = y2-y1;

	int x = x1;
	int y = y1;

	// Only left-to-right lines are handled directly. A line with dx < 0 is redrawn from its other
	// end, so the pixels chosen may differ slightly from the reversed call.
	if(dx >= 0)
	{
	    if(dy >= 0)
	    {
		if(dx >= dy)
		{
		    // Shallow line with y rising. The error starts at 2dy - dx, and every step adds either
		    // 2dy or 2dy - 2dx. For (0,0) to (4,2), c1 is 4, c2 is -4 and the error starts at 0,
		    // drawing (0,0), (1,1), (2,1), (3,2), (4,2).
		    c1 = 2*dy;
		    error = c1-dx;
		    c2 = error-dx;

		    while(x <= x2)
		    {
			drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
			x++;

			if(error < 0)
			{
			    error = error+c1;
			}
			else
			{
			    y++;
			    error = error+c2;
			}
		    }
		}
		else
		{
		    // Steep line with y rising. The same scheme applies with the axes exchanged: y steps
		    // every time, and x steps when the error is not negative.
		    c1 = 2*dx;
		    error = c1-dy;
		    c2 = error-dy;

		    while(y <= y2)
		    {
			drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
			y++;

			if(error < 0)
			{
			    error = error+c1;
			}
			else
			{
			    x++;
			    error = error+c2;
			}
		    }
		}
	    }
	    else
	    {
		// Here y falls, so dy is negative. c1 = -2dy keeps the increment positive, and the minor
		// step goes to y--.
		if(dx >= Math.abs(dy))
		{
		    c1 = -2*dy;
		    error = c1-dx;
		    c2 = error-dx;

		    while(x <= x2)
		    {
			drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
			x++;

			if(error < 0)
			{
			    error = error+c1;
			}
			else
			{
			    y--;
			    error = error+c2;
			}
		    }
		}
		else
		{
		    // Steep falling line. With dy negative, the error starts at 2dx - |dy| and the loop
		    // walks y down to y2.
		    c1 = 2*dx;
		    error = c1+dy;
		    c2 = error+dy;

		    while(y >= y2)
		    {
			drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
			y--;

			if(error < 0)
			{
			    error = error+c1;
			}
			else
			{
			    x++;
			    error = error+c2;
			}
		    }
		}
	    }
	}
	else
	{
	    // The swapped call has dx > 0, so the recursion ends after one level.
	    drawLine(x2,y2,x1,y1);
	}
    }

    /** Private pixel draw method also implementing the draw mode.
     * @param x x coordinate of the point
     * @param y y coordinate of the point
     * @param fgcolor color of the point
     * @param bgcolor color of the background (necessary for drawing)
     * @param drawMode the draw mode (Display draw modes) to use for drawing
     */
    private void drawPixel(int x, int y, int fgcolor, int bgcolor, int drawMode) {
        // check if the inverting bit is set
        if ((drawMode & 0x00000004) != 0) {
            // draw with the background color
            fgcolor = bgcolor;
        }
        // Determine basic draw mode code
        int basicdrawmode = (drawMode & DRAWMODEMASK) & ~0x00000004;
        // Read color from display buffer
        int pixel = m_displayBuffer.getPixel(x, y);
        // start with the current pixel
        int newPixel = pixel;
        // change basic drawmode
        switch(basicdrawmode) {
            // simple overwrite(no drawmode given)
            case 0: // no break
            // Bit 2 replaces fgcolor with bgcolor, and bits 0-1 select overwrite, AND, OR or XOR;
            // bits above 0x7 are ignored. After masking only 0 to 3 remain, so default is never
            // taken and just shares the overwrite branch.
            default:
                // Only bit 0 of the result reaches the buffer, so a color of 2 behaves like OFF in
                // every mode.
                newPixel = fgcolor;
                break;

            // &
            case 1:
                newPixel = pixel & fgcolor;
                break;

            // |
            case 2:
                newPixel = pixel | fgcolor;
                break;

            // ^; XOR
            case 3:
                // XOR with a color of 1 toggles, so drawing the same shape twice restores the old
                // pixels.
                newPixel = pixel ^ fgcolor;
                break;
        }
        // compare lowest bit with old one to waste no time
        if (((pixel & 0x00000001) == 1) != ((newPixel & 0x00000001) == 1)) {
            // draw if different
            m_displayBuffer.drawPixel(x, y, ((newPixel & 0x00000001) == 1));
        }
    }

    /**
     * Draws an unfilled rectangle.
     * @param x x value of the top-left corner to draw the rectangle to
     * @param y y value of the top-left corner to draw the rectangle to
     * @param width width to use for drawing the rectangle
     * @param height height to use for drawing the rectangle
     */
    public void drawRect(int x, int y, int width, int height) {
        // For a width and height of at least 2, each corner belongs to exactly one side: top
        // x..x+width-2, left from y+1, right up to y+height-2, bottom from x+1. No pixel is drawn
        // twice, which keeps the outline intact in XOR mode.
        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);
       
	// draw all lines
	this.drawLine(x, y, x + width -2, y);
	this.drawLine(x, y + 1, x, y + height - 1);
	this.drawLine(x + width - 1, y, x + width - 1, y + height - 2);
	this.drawLine(x + 1, y + height - 1, x + width -1, y + height -1);
    }

    /**
     * Draw a 1BIT JCIF resource at the given position
     * @param resource Resource to draw
     * @param xoff x value of the top-left corner of the visible image area
     * @param yoff y value of the top-left corner of the visible image area
     * @param x1 x value of the top left corner for drawing the image
     * @param y1 y value of the top left corner for drawing the image
     * @param width width of the visible image area
     * @param height height of the visible image area
     */
    private synchronized void drawResource(Resource resource, int x1, int y1, int width, int height, int xoff, int yoff) {

	// The header holds four magic bytes, two skipped bytes, then a 16-bit bit depth; only depth 1
	// is drawn. On a wrong magic or depth, the error is logged and the resource rewound to 0.
	try {
	    
	    // Read header
	    int b0 = resource.read();
	    int b1 = resource.read();
	    int b2 = resource.read();
	    int b3 = resource.read();
	    
	    // Check for JCIF
	    if (b0 == 0x4A && b1 == 0x43 && b2 == 0x49 && b3 == 0x46) {
	        
		// Skip two header bytes
		resource.read();
		resource.read();

		// Read bit depth
		int bits = resource.read() << 8 | resource.read();
		
		// Check for 1-bit
		if (bits == 1) {
		
		    // Draw JCIF
		    drawJCIF1(resource, x1, y1, width, height, xoff, yoff);
		    
		} else {
	
		    // Create error message
		    String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'! " +
	    			resourceBundle.getString("resource.unsupported.format") + "!";
		
		    logger.error(message);
		    resource.seek(0, true);
		}
		
	    } else {

	        // Create error message
		String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'! " +
	    			resourceBundle.getString("resource.unsupported.format") + "!";
		
		logger.error(message);
		resource.seek(0, true);
	    }
	} catch(Exception exc) {
	    // Create error message
	    String message = resourceBundle.getString("resource.error.loading") + " '" + resource.getName() + "'!";
	    
	    // Resource could not be read
	    logger.error(message);
	}
    }

    /**
     * Draws the specified text using the current color.
     * <br />
     * This is done in the current drawing mode.
     *
     * @param s The text.
     * @param x x value of the top-left corner of the text
     * @param y y value of the top-left corner of the text
     * @return the width of the drawn text
     */
    public synchronized int drawString(String s, int x, int y) {
        // simply pass the call to the full method drawString
        int width = this.drawString(s, x, y, -1, -1, 0, 0);
        
        log.debug("s: " + s + ", x: " + x + ", y:" + y + " > return: " + width);
        
        return width;
    }

    /**
     * Draws the specified text using the current color.
     * <br />
     * This is done in the current drawing mode.
     *
     * @param str The text.
     * @param x1 x value of the top-left corner of the text
     * @param y1 y value of the top-left corner of the text
     * @param xoff x value of the top-left corner of the visible image area
     * @param yoff y value of the top-left corner of the visible image area
     * @param width width of the part of the string to draw
     * @param height height of the part of the string to draw
     * @return the width of the drawn text
     */
    public synchronized int drawString(String str, int x1, int y1, int width, int height, int xoff, int yoff) {
        
        // A width or height below -1 draws nothing and returns 0, while -1 means unclipped. Each
        // visible letter takes its width plus one blank column, painted in the background color
        // like its clear pixels. Letters missing from the font or of zero width add nothing.
        int w;
        
        // initialisation
        int l = str.length();
        int xcount = 0;
        int ycount = 0;
        int leftXoff;

        // check dimensions
        if (width < -1) {
            return 0;
        }
        if (height < -1) {
            return 0;
        }
        
        // build each character
        for(int i = 0; i < l; i++) {
            // code of the character
            int c = str.charAt(i);
            
            // letter to draw
            Letter letter = m_font.getLetter(c);
            
            // letter exists
            if (letter != null && letter.getWidth() > 0) {
                // calculate width and height        
                w = letter.getWidth();
                // getSize gives the rows drawn per letter, and getPixels is indexed [column +
                // getLeft()][row].
                int h = letter.getSize();
                
                // Offset of the letter, some fonts provide fake bits on the left side
                leftXoff = letter.getLeft();

                // The additional column next to the letter doesn't exist in the font
                for(int x = 0; x <= w; x++) {
                    // ycount restarts per column and stays equal to y. xcount runs on across
                    // letters, giving each pixel's column within the whole string.
                    ycount = 0;
                    // draw each letter row by row, from top to bottom, left to right
                    for(int y = 0; y < h; y++) {
                    
                        // extra column to the right? Set pixel to 0 for non existing 
                        boolean pixel = (x >= w)?false:letter.getPixels()[x + leftXoff][y];
                    
                        // The window is xoff <= xcount < xoff + width and yoff <= ycount < yoff +
                        // height, shifted so its top-left lands on (x1, y1). With a width of 0
                        // nothing is drawn, but the full width is still returned.
                        if (xcount >= xoff && //  not too far to the left???
                            (width < 0 || xcount - xoff < width) && // not too far to the right???
                            (height < 0 || ycount - yoff < height) && // not too far to the bottom???
                            ycount >= yoff) {                // not too far to the top???
                            
                            // draw current pixel
                            if (pixel) {
                                drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_foregroundColor, m_backgroundColor, m_drawMode);
                            } else {
                                drawPixel(x1 + xcount - xoff, y1 + ycount - yoff, m_backgroundColor, m_foregroundColor, m_drawMode);
                            }
                        }
                        // next row
                        ycount++;
                    } // for rows
                    
                    // next column
                    xcount++;
                } // for columns
            } // if char available
        } // for all characters
        
        // width of the string
        w = xcount-xoff;
        
        // return width of the whole string
        log.debug("s: " + str + ", x: " + x1 + ", y:" + y1 + ", width: " + width + ", height: " + height + ", xoff: " + xoff + ", yoff: " + yoff + " > return: " + w);
        // Counts every column from xoff on, drawn or not. Two 5-pixel letters give 12 columns, so
        // xoff 2 returns 10. The result is negative when xoff exceeds the string width.
        return w;
    }
    
    /**
     * Draw a String array containing a bitmap; each char holds two
     * columns of 8 pixels.
     *
     * @param str bitmap rows, each char representing 2 x 8 pixels
     * @param x1 x value of the top-left corner for drawing the image
     * @param y1 y value of the top-left corner for drawing the image
     * @param width width of the visible image area
     * @param height height of the visible image area
     * @param xoff x value of the top-left corner of the visible image area
     * @param yoff y value of the top-left corner of the visible image area
     */
    private void drawUTF8String(String[] str, int x1, int y1, int width, int height, int xoff, int yoff) {
    	
        // Each String is one band of 8 rows, and each char holds two columns of it. The width
        // comes from str[0], so an empty array throws. A band shorter than the first throws once a
        // char past its end is read.
        int maxXCount, minXCount, y2, w, startX;
        
        // use width of the compact string if not set explicitly
        w = str[0].length() << 1;
        // A width of -1 selects the full image, two columns per char of the first band.
        if (width == -1) {
            width = w;
        }
        if (height == -1) {
    	    // The full height is eight rows per band. The band range and the first and last rows
    	    // drawn follow from yoff and height: yoff 3 and height 10 over two bands draw rows
    	    // 3..7 of band 0 and rows 0..4 of band 1, starting at y1.
    	    height = str.length << 3;
    	}
    	
        // Calculate maximum row that is drawn (+ rounding to next multiple of 8)
        y2 = (yoff + height >= str.length << 3)?str.length:(yoff + height + 7) >> 3;
        
        // Calculate minimum and maximum column that is drawn (+ rounding to next multiple of 2)
        minXCount = xoff >> 1;
        // Columns come in pairs, so drawing starts at char xoff >> 1, one column left of x1 when
        // xoff is odd. With xoff 3 and width 4, chars 1 to 3 cover columns 2 to 7, startX is x1 -
        // 1, and columns 3 to 6 land on x1 to x1 + 3.
        maxXCount = minXCount + ((width + (xoff % 2 + 1)) >> 1);
        
        // if more than one character exceeds the visuable width, limit to the given width
        if (maxXCount > w >> 1) {
            // Keeps the column loop within the chars of the first band's width.
            maxXCount = w >> 1;
        }
        
        // Calculate new start x
        startX = x1 - (xoff % 2); 
        
        // Draw character will a height of 8 bits
        for(int rows = yoff >> 3; rows < y2; rows++) {
            // Draw each
            for(int x = startX, cols = minXCount; cols < maxXCount; cols++) {
                // current 16 bit representing 2 columns of 8 pixels
                char c = str[rows].charAt(cols);

                // Get yoffset from first block or 0 if it is no this one
                int yoffset = (rows != yoff >> 3)?0:yoff & 7;
        		
                // Get end of visuable part from last block or 8 if it is no this one
                int yend = (rows != y2 - 1)?8:Math.min(8, 8 - ((y2 << 3) - (yoff + height)));
        		
                // Boolean variable holding information if the current bit is set or not
                boolean leftPixel, rightPixel;
                
                // Draw each bit of the strings
                for(int row = yoffset, y = y1 - yoff + yoffset + (rows << 3); row < yend; row++, y++) {

                    // Get current values
                    leftPixel  = (c & (1 << (row+8))) != 0;
                    // The high byte is the left column and the low byte the right, with bit n
                    // being row n of the band, so 0x8001 sets row 7 on the left and row 0 on the
                    // right.
                    rightPixel = (c & (1 << (row  ))) != 0;

                    // Draw pixels
                    // Left character/pixel in a byte
                    if (x >= x1) {
                        // Reached only when x >= x1, which drops the left column of the first char
                        // when an odd xoff started it at x1 - 1.
                        if (leftPixel) {
                            drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
                        } else {
                            drawPixel(x, y, m_backgroundColor, m_foregroundColor, m_drawMode);
                        }
                    }
        	    
                    // Right character/pixel in a byte, check width limit
                    if (x + 1 < x1 + width) {
                        // Drops the right column once it reaches x1 + width.
                        if (rightPixel) {
                            drawPixel(x + 1, y, m_foregroundColor, m_backgroundColor, m_drawMode);
                        } else {
                            drawPixel(x + 1, y, m_backgroundColor, m_foregroundColor, m_drawMode);
                        }
                    }
                } // for rows
                // One char covers two screen columns.
                x += 2;
            } // for columns
        } // for complete rectangle
    
    }

    /**
     * Draws a filled rectangle of the size width x height at position (x, y).
     *
     * @param x the horizontal position of the rectangle
     * @param y the vertical position of the rectangle
     * @param width the width of the rectangle
     * @param height the height of the rectangle
     */
    public void fillRect(int x, int y, int width, int height) {

        log.debug("x: " + x + ", y: " + y + ", width: " + width + ", height: " + height);

        // Drawn pixel by pixel through the draw mode, so XOR inverts the area. Zero or negative
        // sizes draw nothing.
        for(int xi = 0; xi < width; xi++) {
            for(int yi = 0; yi < height; yi++) {            
                drawPixel(x + xi, y + yi, m_foregroundColor, m_backgroundColor, m_drawMode);
            }
        }
	}

    /**
     * Returns the current draw mode of the Display.
     * @return drawmode currently in use
     */
    public int getDrawMode() {
        log.debug("return: " + m_drawMode);
        return m_drawMode;
    }

    /**
     * Get the font height.
     *
     * @return The font height.
     */
    public int getFontHeight() {
        log.debug("return: " + m_font.getSize());
        return m_font.getSize();
    }

    /**
     * @param x x value within the physical display area
     * @param y y value within the physical display area
     * @return Returns the color of the pixel at the given position.
     */
    public int getPixel(int x, int y) {
    	// Returns the raw buffer value, with neither colors nor draw mode applied.
    	int pixel = m_displayBuffer.getPixel(x, y);
        log.debug("x: " + x + ", y: " + y + " > return: " + pixel);
    	return pixel;
    }

    /**
      * Get the text width.
      *
      * @return The text width.
      */
    public int getTextWidth(String str) {
    	// Each letter drawn adds its width plus one spacing column, matching the blank column
    	// drawString adds, so two 5-pixel letters give 12. Unlike drawString's result, no offset
    	// is subtracted.
    	int l = str.length();
    	int xcount = 0;
        Letter letter;
        	
        // get width of each character
    	for(int i = 0; i < l; i++) {
            letter = m_font.getLetter(codePointAt(str, i));
            
            // letter exists
            if (letter != null && letter.getWidth() > 0) {
                xcount += letter.getWidth() + 1;
            }
        }
        log.debug("str: " + str + " > return: " + xcount);
        return xcount;
    }

    /**
     * Scrolls the display content by the given values.
     *
     * @param x x amount of pixels to be scrolled
     * @param y y amount of pixels to be scrolled
     */
    public void scroll(int x, int y) {
        // pass call to the display buffer
        m_displayBuffer.scroll(x, y);
        log.debug("x: " + x + ", y: " + y);
    }

    /**
     * Sets the current background color.
     * @param color color for the background
     */
    public void setBackground(int color) {
        // Takes effect for later drawing only; clearDisplay and clearRect fill with this color.
        log.debug("color: " + color);
        // set the background color
        m_backgroundColor = color;
    }

    /**
     * Sets the current color.
     * @param color color for new drawings
     */
    public void setColor(int color) {
        log.debug("color: " + color);
        // set the foreground (drawing) color
        m_foregroundColor = color;
    }

    /**
     * Set the display mode. Calling this method has no effect.
     *
     * @param mode Display mode.
     */
    public void setDisplayMode(int mode) {
        // The mode is only logged.
        log.debug("mode: " + mode);
    }

    /**
     * Sets the drawmode for all subsequent text and drawings.
     * <p />
     * The given mode is a bitmap combining the individual draw modes.
     * Bits outside the draw mode mask are ignored.
     * <p />
     * @param mode drawmode to use
     */
    public void setDrawMode(int mode) {
        // Stored as given. drawPixel masks it on every use, so getDrawMode returns bits outside
        // the mask unchanged.
        log.debug("mode: " + mode);
        m_drawMode = mode;
    }

    /**
     * Sets the font for all subsequent text drawing with drawString().
     * <p />The given object can be one of the following:
     * <ul>
     *  <li><code>velsato.io.Display.SYSTEMFONT</code> or <code>null</code>:
     *		switch back to system font</li>
     *  <li>a <code>Font</code>: switch to this Font</li>
     *  <li>a <code>Resource</code>: load the font by the resource name</li>
     * </ul>
     * Any other object selects the system font.
     * <br />
     * @param newfont Font to use for following text drawings
     */
    public void setFont(Object newfont) {
        log.debug("font: " + newfont);
        
        // System font?
        if (newfont == null) {
    	    // SYSTEMFONT is null, so it selects this branch.
    	    m_font = STANDARDFONT;
        // Font?
        } else if (newfont instanceof Font) {
    	    m_font = (Font)newfont;
        // Resource?
        } else if (newfont instanceof Resource) {

	  	  // The cache is static, so fonts are shared by all Display instances and keyed by
	  	  // resource name only. A font that fails to load is cached as the standard font, so the
	  	  // warning appears once and later calls reuse the fallback without retrying.
	  	  Resource resource = (Resource)newfont;
	  	  
	  	  // Get filename
	  	  String name = resource.getName();

          // Check if font is in cache
          Font font = m_fontCache.get(name);
          if (font == null) {
           	  try {
                  // The resource is passed on only by its name.
                  font = FontFactory.getFont(name);
                  // Add font to cache table
                  m_fontCache.put(name, font);
              } catch (UnsupportedFormatException e) {
                  // use standard font instead
                  font = STANDARDFONT;
                  m_fontCache.put(name, font);
                  // Create error message
                  String message = resourceBundle.getString("font.error.loading") + " '" + name + "'! " +
                      resourceBundle.getString("font.unsupported.format") + "! " +
                      resourceBundle.getString("font.using.systemfont") + "!";
              
                  // error message, pass it on
                  logger.warn(message);
              }
          }
    	  
          m_font = font;            	  

	  	  // Invalid object type
    	} else {
    	    // use standard font
    	    m_font = STANDARDFONT;
            // Create error message
            String message = resourceBundle.getString("font.invalid.object") + " '" + newfont + "'! " +
                             resourceBundle.getString("font.using.systemfont") + "!";
            // error message, pass it on
            logger.warn(message);
    	}
    }

    /**
     * Set a pixel to the foreground color.
     * @param x x value of the pixel (within the physical display)
     * @param y y value of the pixel (within the physical display)
     */
    public void setPixel(int x, int y)
    {
        // Goes through the draw mode, so in XOR mode this toggles the pixel rather than setting
        // it.
        log.debug("x: " + x + ", y: " + y);
        	
        // set pixel to the foreground color
        drawPixel(x, y, m_foregroundColor, m_backgroundColor, m_drawMode);
    }
}
