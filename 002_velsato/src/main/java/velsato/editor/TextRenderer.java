package velsato.editor;

import java.util.ArrayList;

import velsato.util.FloatPoint;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * This class renders text represented by a String instance to a 
 * GC. <code>TextRenderer</code> will automatically determine 
 * best-fit font size to always render the text in the specified 
 * rectangle. A transparent background is available as well.
 *
 */
public final class TextRenderer {

    /**
     * When true, pixels of the gc's background color are drawn transparent.
     */
    public boolean transparentBackground;

    /**
     * When true, pixels of the gc's foreground color are drawn transparent; with both set nothing
     * is drawn.
     */
    public boolean transparentForeground;

    private Point textExtent;

    private int fontHeight;

    private FloatPoint scale;

    private org.eclipse.swt.graphics.GC gc;

    /**
     * Constructs a text renderer from the specified <code>GC</code>.
     *
     * @param gc data context in which to render this <code>TextRenderer</code>.
     */
    public TextRenderer(final org.eclipse.swt.graphics.GC gc) {
        super();
        new ArrayList();
        textExtent = new Point(1, 1);
        fontHeight = 1;
        scale = new FloatPoint(1.0f, 1.0f);
        this.gc = gc;
    }

    /**
     * Determine appropriate font size and pick font resource of matching size.
     */
    private void fitFont(final String text,
            final int allowedWidth,
            final int allowedHeight) {

        String string = text;

        // in case of an empty string, use
        // # as a fallback
        if (string.length() == 0) {
            string = "#";
        }

        final String fontName = "Lucida Console";
        // Only the width decides the size: the height grows by one point while the text still fits
        // allowedWidth; allowedHeight is not consulted.
        final FontData bufferedFontData = new FontData(fontName,
                SWT.NORMAL, 0);
        // guess an initial font
        fontHeight = 1;
        bufferedFontData.setHeight(fontHeight);
        Font font = new Font(Display.getCurrent(),
                bufferedFontData);
        gc.setFont(font);
        textExtent = gc.textExtent(string, SWT.DRAW_DELIMITER);
        // The gc's previous font is put back by drawText after drawing.
        font.dispose();
        // now grow this heuristic until we reach the maximum size
        while (true) {
            bufferedFontData.setHeight(fontHeight + 1);
            font = new Font(Display.getCurrent(),
                    bufferedFontData);
            gc.setFont(font);
            final Point tryTextExtent = gc.textExtent(string,
                    SWT.DRAW_DELIMITER);
            font.dispose();
            // Stops at the first height that is too wide, so fontHeight is the largest fitting
            // height, or 1 when even that is too wide.
            if (tryTextExtent.x > allowedWidth) {
                break;
            }
            ++fontHeight;
            textExtent = tryTextExtent;
        }

        if (allowedWidth > 0) {
            // Ratio of the fitted text to the box: text 120 pixels wide in a box 100 wide gives
            // 1.2.
            scale.x = (float) ((float) textExtent.x / (float) allowedWidth);
        } else {
            scale.x = 1.0f;
        }
        if (allowedHeight > 0) {
            scale.y = (float) ((float) textExtent.y / (float) allowedHeight);
        } else {
            scale.y = 1.0f;
        }
    }

    /**
     * Automatically render a supplied text string in the specified
     * rectangle.
     *
     * @param text text to render.
     * 
     * @param x BOUNDS origin of this text.
     * 
     * @param y BOUNDS origin of this text.
     * 
     * @param w width of this text.
     * 
     * @param h height of this text. 
     */
    public final void drawText(String text, int x, int y, int w, int h) {
        // Empty text draws nothing.
        if (text.length() > 0) {
            final Font currentFont = gc.getFont();
            fitFont(text, w, h);
                
            // The text is drawn off-screen at its measured size and then stretched into w by h by
            // drawImage.
            final org.eclipse.swt.graphics.Image image =
                new org.eclipse.swt.graphics.Image(Display.getCurrent(),
                textExtent.x,
                textExtent.y);
            final org.eclipse.swt.graphics.GC imageGc =
                new org.eclipse.swt.graphics.GC(image);
            imageGc.setBackground(gc.getBackground());
            imageGc.setForeground(gc.getForeground());
            imageGc.fillRectangle(0, 0, textExtent.x, textExtent.y);
            // Antialiasing off keeps text pixels in the plain foreground color, so the transparent
            // pixel can match either color exactly.
            imageGc.setTextAntialias(SWT.OFF);
            final FontData fontData = new FontData("Lucida Console",
                    fontHeight, 0);
            final Font font = new Font(Display.getCurrent(),
                    fontData);
            imageGc.setFont(font);
            imageGc.drawText(text, 0, 0, SWT.DRAW_DELIMITER);
            font.dispose();
            imageGc.dispose();
            // now paint the new Image with transparency as its background color
            final org.eclipse.swt.graphics.ImageData imageData = image
                    .getImageData();
            image.dispose();
            // With both colors transparent nothing would show, so drawing is skipped.
            if (transparentBackground && transparentForeground) {
                // nothing visible: restore original GC and return
                gc.setFont(currentFont);
                return;
            } else if (transparentBackground) {
                // The palette maps the background RGB to its pixel value; every pixel of that
                // value becomes transparent.
                imageData.transparentPixel = imageData.palette
                        .getPixel(gc.getBackground().getRGB());
            } else if (transparentForeground) {
                imageData.transparentPixel = imageData.palette
                        .getPixel(gc.getForeground().getRGB());
            }
            final org.eclipse.swt.graphics.Image image2 =
                new org.eclipse.swt.graphics.Image(Display.getCurrent(),
                imageData);
            gc.drawImage(image2,
                    0,
                    0,
                    textExtent.x,
                    textExtent.y,
                    x,
                    y,
                    w,
                    h);
            image2.dispose();
            // Put back the font the gc had before fitFont changed it.
            gc.setFont(currentFont);
        }
    }
}
