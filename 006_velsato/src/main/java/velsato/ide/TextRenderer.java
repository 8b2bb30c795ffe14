package velsato.ide;

import java.util.ArrayList;

import velsato.util.FloatPoint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * A <code>TextRenderer</code> allows drawing of text on a GC context.
 * The text is rendered with the largest "Lucida Console" font that still
 * fits the width of the target area. The rendered image is then scaled
 * into the target rectangle.
 * 
 * <p>
 * Usage of a TextRenderer is pretty simple:
 * </p>
 * 
 * <ol>
 * <li>construct a TextRenderer (constructor expects a GC context)</li>
 * <li>call <code>drawText</code> to render your text</li>
 * </ol>
 */
public final class TextRenderer {
    /**
     * The dimension required to write the text with the fitted font.
     */
    private Point textSize = new Point(1, 1);
    
    /**
     * The font height to be used to optimally render the text.
     */
    private int fontHeight = 1;

    /**
     * The ratio of <code>textSize</code> to the desired size.
     */
    private FloatPoint scale = new FloatPoint(1.0F, 1.0F);
    
    /**
     * The Graphics Context to draw on.
     */
    private GC gc;

    /**
     * Flag indicating that the background should remain untouched.
     */
    public boolean transparentBackground;
    
    /**
     * Flag indication that the foreground should remain untouched.
     */
    public boolean transparentForeground;
    
    /**
     * Constructs a TextRenderer for a given Graphics Context.
     * 
     * @param gc the GC context to draw on; it is used directly, not copied.
     */
    public TextRenderer(GC gc) {
        // this list is never used
        new ArrayList();
        this.gc = gc;
    }
    
    /**
     * Fits the font to an area of (width, height). As a result the size
     * variable is updated with the extent of the text using the largest
     * font height whose text still fits the width, and the scale is
     * computed.
     * 
     * @param text the text to use for measuring
     * @param width the width touse
     * @param height the height to use
     */
    private void fitFont(String text, int width, int height) {
        // An empty string would measure zero width, which always fits, so the loop below would
        // never stop growing the font; a placeholder keeps the measurement finite.
        if (text.length() == 0) {
            text = "#";
        }

        FontData fontData = new FontData("Lucida Console", 0, 0);
        Font font = null;
        fontHeight = 1;
        fontData.setHeight(fontHeight);

        // Display.getCurrent() is null off the UI thread, so fitting and drawing must run on it.
        font = new Font(Display.getCurrent(), fontData);
        gc.setFont(font);
        // The height-1 extent is kept even if already too wide, so textSize always holds a real
        // measurement.
        textSize = gc.textExtent(text, SWT.DRAW_DELIMITER);
        // make sure not to leak a font
        font.dispose();
        // Each round tries one point larger and keeps it only while the text still fits the width.
        // If height 1 is already too wide, fontHeight stays 1 with its wider extent.
        do {
            fontData.setHeight(fontHeight + 1);
            Font fontt = new Font(Display.getCurrent(), fontData);
            gc.setFont(fontt);

            Point newpointt = gc.textExtent(text, SWT.DRAW_DELIMITER);

            // stop once the text gets wider than the area, keeping the last fitting size
            fontt.dispose();
            if (newpointt.x <= width) {
                fontHeight++;
                 textSize = newpointt;
            } else {
                 break;
            }
        } while(true);
        
        // Example: text 120 wide in a 240 wide area gives 0.5. Zero or negative sizes give 1
        // instead of dividing by zero.
        if (width > 0) {
            scale.x = ((float)textSize.x) / width;
        } else {
            scale.x = 1;
        }

        if (height > 0) {
            scale.y = ((float)textSize.y) / height;
        } else {
            scale.y = 1;
        }
    }

	/**
	 * Renders the text into the rectangle (scaleX, scaleY, width, height).
	 * Nothing is drawn for empty text or when both background and foreground
	 * are transparent.
	 */
	public final void drawText(String text, int scaleX, int scaleY, int width, int height) {
		// Empty text draws nothing and leaves the GC untouched.
		if (text.length() > 0) {
		    // Saved before fitFont, which leaves the GC holding a font it has already disposed.
		    Font font = gc.getFont();

		    this.fitFont(text, width, height);

			Image image = new Image(Display.getCurrent(), textSize.x, textSize.y);

			GC imageGC = new GC(image);
			// Filling with the GC's background and turning antialiasing off leaves only two
			// colours in the image, which the transparent pixel choice below depends on.
			imageGC.setBackground(gc.getBackground());
			imageGC.setForeground(gc.getForeground());
			imageGC.fillRectangle(0,0, textSize.x, textSize.y);
			imageGC.setTextAntialias(SWT.OFF);

			// text always rendered in abs height/abs widht
			FontData fd = new FontData("Lucida Console", fontHeight, 0);
			Font textFont = new Font(Display.getCurrent(), fd);
			imageGC.setFont(textFont);
			// text has default border. Since we don't draw transparent anyway we haven't to worry 
			// that much about clearing - it's all covered by background draw.

			imageGC.drawText(text, 0, 0, SWT.DRAW_DELIMITER);
			textFont.dispose();

			imageGC.dispose();

			// The pixel data is taken before the image is disposed and is still used afterwards.
			ImageData data = image.getImageData();
			image.dispose();

			// With both sides transparent there is nothing left to draw.
			if (!(transparentBackground && transparentForeground)) {
			    if (transparentBackground) {
			        data.transparentPixel = data.palette.getPixel(gc.getBackground().getRGB());
			    } else
			    if (transparentForeground) {
			        data.transparentPixel = data.palette.getPixel(gc.getForeground().getRGB());
			    }
 
			    image = new Image(Display.getCurrent(), data);
			    // The whole text image is stretched to width by height; for example 120x16 into
			    // 240x32 doubles it in both directions.
			    gc.drawImage(image, 0,0, textSize.x, textSize.y, scaleX, scaleY, width, height);
			    image.dispose();

			}

			// restore the original font
			gc.setFont(font);
		}
	}
}
