/*
 * Draws tick-mark rulers onto an SWT GC. Ticks fall on multiples of 5 or 10 ruler units, and
 * longer ticks with numeric labels mark an inscription step. Each draw call clears its rectangle,
 * turns the pixel start into ruler units by dividing by scale, and walks the tick values up to the
 * rectangle's end, disposing its small font at the end. The label step is the static
 * m_inscriptionStep when positive, otherwise getInscriptionStep widens it until the labels fit;
 * vertical labels are drawn offscreen and rotated.
 */
package velsato.framework.widgets.ruler;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class RulerDrawingTool {
    public static final int RULER_DISTANCE = 2;
    public static final int RULER_LINE_5 = 2;
    public static final int RULER_LINE_10 = 5;
    public static final int RULER_LINE_50 = 8;
    private static final int RULER_INSCRIPTION_SPACE = 8;
    private static final int RULER_STEP_5 = 5;
    private static final int RULER_STEP_10 = 10;

    private static final int RULER_FONT_SIZE = 6;

    /**
     * Also sets the foreground, so every tick and label drawn afterwards uses fgColor.
     */
    private static void clear(GC gc, Rectangle rect, Color bgColor, Color fgColor) {
        gc.setBackground(bgColor);
        gc.setForeground(fgColor);
        gc.fillRectangle(rect);
    }

    private static Font createFont() {
        FontData fontData = new FontData();
        fontData.setHeight(RULER_FONT_SIZE);
        return new Font(Display.getCurrent(), fontData);
    }

    private static int m_inscriptionStep = -1;

    public static void setInscriptionStep(int m_inscriptionStep) {
        RulerDrawingTool.m_inscriptionStep = m_inscriptionStep;
    }

    public static void drawHorizontalRuler(GC gc, Rectangle rect, float startX, float scale, Color bgColor, Color fgColor) {
        clear(gc, rect, bgColor, fgColor);

        float startValue = startX / scale;
        float endValue = rect.width / scale + startValue;

        Font font = createFont();
        gc.setFont(font);

        // Ticks come every 10 units when zoomed out below 1:1 and every 5 otherwise.
        int stepWidth = (scale < 1.0) ? RULER_STEP_10 : RULER_STEP_5;

        int y = rect.y + rect.height - RulerDrawingTool.RULER_DISTANCE;
        int inscriptionStep = m_inscriptionStep > 0 ? m_inscriptionStep : getInscriptionStep(gc, startValue, endValue, scale);
        // Example: startX 37, scale 2 and width 100 give units 18.5 to 68.5 with step 5; the first
        // tick is at 20, placed rint(1.5 * 2) = 3 pixels past rect.x.
        for (int value = roundToSmallestStep(startValue, stepWidth);
	 value < endValue;
	 value += stepWidth) {
            int x = (int) Math.rint((value - startValue) * scale) + rect.x;

            int lineTop;
            // Labelled ticks reach 8 pixels up, other multiples of 10 reach 5 and the rest 2, all
            // measured from a baseline 2 pixels above the rectangle bottom.
            if ((value % inscriptionStep) == 0) {
                lineTop = y - RULER_INSCRIPTION_SPACE;
                drawHorizontalValue(gc, value, x, y);
            } else if ((value % RULER_STEP_10) == 0) {
                lineTop = y - RULER_LINE_10;
            } else {
                lineTop = y - RULER_LINE_5;
            }
            gc.drawLine(x, lineTop, x, y);
        }

        font.dispose();
    }

    /**
     * Smallest multiple of step not below value, negatives included: -12.5 with step 5 gives
     * ceil(-2.5) = -2, so -10.
     */
    private static int roundToSmallestStep(float value, int step) {
        return ((int) Math.ceil(value / step)) * step;
    }

    private static void drawHorizontalValue(GC gc, int value, int x, int y) {
        if (value >= 0) {
            String s = String.valueOf(value);
            Point p = gc.textExtent(s);
            gc.drawText(s, x - (p.x / 2), y - RULER_INSCRIPTION_SPACE - p.y);
        } else {
            String s1 = String.valueOf(-value);
            String s2 = String.valueOf(value);
            Point p1 = gc.textExtent(s1);
            Point p2 = gc.textExtent(s2);
            gc.drawText(s2, x - (p1.x / 2) - (p2.x - p1.x), y - RULER_INSCRIPTION_SPACE - p2.y);
        }
    }

    public static void drawVerticalRuler(GC gc, Rectangle rect, float startY, float scale, Color bgColor, Color fgColor) {
        clear(gc, rect, bgColor, fgColor);

        float startValue = startY / scale;
        float endValue = rect.height / scale + startValue;

        Font font = createFont();
        gc.setFont(font);

        int stepWidth = (scale < 1.0) ? RULER_STEP_10 : RULER_STEP_5;

        int x = rect.x + rect.width - RulerDrawingTool.RULER_DISTANCE;
        int inscriptionStep = m_inscriptionStep > 0 ? m_inscriptionStep : getInscriptionStep(gc, startValue, endValue, scale);
        for (int value = roundToSmallestStep(startValue, stepWidth);
	 value < endValue;
	 value += stepWidth) {
            int y = (int) Math.rint((value - startValue) * scale) + rect.y;

            int lineLeft;
            if ((value % inscriptionStep) == 0) {
                lineLeft = x - RULER_INSCRIPTION_SPACE;
                drawVerticalValue(gc, value, y, x);
            } else if ((value % RULER_STEP_10) == 0) {
                lineLeft = x - RULER_LINE_10;
            } else {
                lineLeft = x - RULER_LINE_5;
            }
            gc.drawLine(lineLeft, y, x, y);
        }

        font.dispose();
    }

    /**
     * Draws the text into an image sized to its extent, copies out the pixels and rotates them.
     * The result is pt.y wide and pt.x tall, has its right edge at the labelled tick's top, x - 8,
     * and for positive values is centred on y.
     */
    private static void drawVerticalValue(GC gc, int value, int y, int x) {
        String s = String.valueOf(value);
        Point pt = gc.textExtent(s);
        Image image = new Image(Display.getCurrent(), pt.x, pt.y);
        Image img;
        GC gc2 = new GC(img = image);
        gc2.setFont(gc.getFont());
        gc2.drawText(s, 0, 0);
        ImageData imgData = image.getImageData();
        gc2.dispose();
        image.dispose();
        Image image2 = getRotatedImage(imgData);
        img = image2;
        if (value >= 0) {
            gc.drawImage(img, x - RULER_INSCRIPTION_SPACE - pt.y, y - (pt.x / 2));
        } else {
            Point pt2 = gc.textExtent(String.valueOf(-value));
            // After the rotation the minus sign is at the bottom, so the image is moved down by
            // its width, pt.x - pt2.x.
            gc.drawImage(img, x - RULER_INSCRIPTION_SPACE - pt.y, y - (pt.x / 2) + (pt.x - pt2.x));
        }
        img.dispose();
    }

    /**
     * Starts at 10, or at 50 when either end reaches 1000 units in size. The step then rises by 10
     * below 50, by 50 below 1000 and by 100 above that, until the wider end label plus 8 pixels
     * fits in step * scale pixels. Example: at scale 2 a 20-pixel label needs 28, so 10 (20
     * pixels) fails and 20 (40 pixels) is returned. If the step passes the largest end size first,
     * it is returned as is, so the result is never below 10.
     */
    private static int getInscriptionStep(GC gc, float startValue, float endValue,
                                          float scale) {
        Point start = gc.stringExtent(String.valueOf(startValue / 10f * 10f));
        Point end = gc.stringExtent(String.valueOf(endValue / 10f * 10f));
        float endAbsValue = Math.max(Math.abs(startValue), Math.abs(endValue));

        int i = (endAbsValue < 1000) ? 10 : 50;
        for (; i < endAbsValue; ) {
            int maxWidth = Math.max(start.x, end.x) + RULER_INSCRIPTION_SPACE;

            if (maxWidth > i * scale) {
                if (i < 50) {
                    i += 10;
                } else if (i < 1000) {
                    i += 50;
                } else {
                    i += 100;
                }
            } else {
                return i;
            }
        }
        return i;
    }

    /**
     * Output pixel (i, j) takes source pixel (width - 1 - j, i), a quarter turn counter-clockwise,
     * so text that began at the left edge ends at the bottom; the caller disposes the returned
     * image.
     */
    private static Image getRotatedImage(ImageData imgData) {
        ImageData imgData2 = new ImageData(imgData.height, imgData.width, imgData.depth, imgData.palette);
        for (int i = 0; i < imgData.height; i++) {
            for (int j = 0; j < imgData.width; j++) {
                imgData2.setPixel(i, j, imgData.getPixel(imgData.width - 1 - j, i));
            }
        }
        return new Image(Display.getCurrent(), imgData2);
    }
}
