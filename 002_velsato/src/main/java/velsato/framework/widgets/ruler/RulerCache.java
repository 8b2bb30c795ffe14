/*
 * Paints a horizontal ruler strip along the top of an area and a vertical one along its left, with
 * a background-filled square where they meet, and leaves the ticks and labels to RulerDrawingTool.
 * Each strip is rendered into an offscreen image. Its pixels are kept as ImageData and reused
 * while that strip's start value, scale and length stay the same. A static inscription step,
 * shared by every instance, is handed to RulerDrawingTool for one drawRuler call and reset to -1
 * afterwards.
 */
package velsato.framework.widgets.ruler;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class RulerCache {
    /**
     * Pixels by which each strip image reaches back over the corner square; the ruler itself is
     * drawn this far into the image, so its ticks start at m_rulerWidth in the target.
     */
    private static final int RULER_OVERTOP = 5;

    /**
     * Label spacing in ruler units; any value below 1 lets RulerDrawingTool work out the spacing
     * from the label widths.
     */
    private static int m_inscriptionStep = -1;

    public static void setInscriptionStep(int m_inscriptionStep) {
        RulerCache.m_inscriptionStep = m_inscriptionStep;
    }

    private Color m_rulerFGColor;
    private Color m_rulerBGColor;
    private int m_rulerWidth;
    /**
     * Cache keys from the last redraw of each strip: (min - extent) * scale and the scale, both -1
     * until the first redraw.
     */
    private float m_lastRulerX = -1, m_lastRulerY = -1;
    private float m_lastScaleX = -1, m_lastScaleY = -1;
    private ImageData m_rulerXData;
    private ImageData m_rulerYData;

    public RulerCache(Color rulerFGColor, Color rulerBGColor, int rulerWidth) {
        m_rulerFGColor = rulerFGColor;
        m_rulerBGColor = rulerBGColor;
        m_rulerWidth = rulerWidth;
    }

    public void drawRuler(GC gc, Rectangle bounds, float xMin, float yMin, float scale) {
        gc.setBackground(m_rulerBGColor);
        gc.fillRectangle(0, 0, m_rulerWidth, m_rulerWidth);

        RulerDrawingTool.setInscriptionStep(m_inscriptionStep);

        if (bounds.width > m_rulerWidth) {
            Image image;
            // (xMin - width) * scale, the scale and the strip width are compared. The cache holds
            // ImageData because each drawn Image is disposed.
            if (m_lastRulerX == ((xMin - bounds.width) * scale) && m_rulerXData != null && m_lastScaleX == scale
                    && m_rulerXData.width == bounds.width - m_rulerWidth + RULER_OVERTOP) {
                image = new Image(Display.getCurrent(), m_rulerXData);

                gc.drawImage(image, m_rulerWidth - RULER_OVERTOP, 0);
                image.dispose();
            } else {
                m_lastRulerX = ((xMin - bounds.width) * scale);
                m_lastScaleX = scale;
                // Example: bounds.width 500 and m_rulerWidth 20 give a 485-pixel image drawn at x
                // 15; its ruler rectangle starts at image x 5, so the ticks cover target x 20 to
                // 500.
                image = new Image(Display.getCurrent(), bounds.width - m_rulerWidth + RULER_OVERTOP, m_rulerWidth);
                GC gc2;
                RulerDrawingTool.drawHorizontalRuler(gc2 = new GC(image), new Rectangle(RULER_OVERTOP, 0, bounds.width - m_rulerWidth, m_rulerWidth), xMin, scale, m_rulerBGColor, m_rulerFGColor);
                gc2.dispose();
                m_rulerXData = image.getImageData();

                gc.drawImage(image, m_rulerWidth - RULER_OVERTOP, 0);
                image.dispose();
            }
        }

        if (bounds.height > m_rulerWidth) {
            Image image;
            if (m_lastRulerY == ((yMin - bounds.height) * scale) && m_rulerYData != null && m_lastScaleY == scale
                    && m_rulerYData.height == bounds.height - m_rulerWidth + RULER_OVERTOP) {
                image = new Image(Display.getCurrent(), m_rulerYData);
                gc.drawImage(image, 0, m_rulerWidth - RULER_OVERTOP);
                image.dispose();
            } else {
                m_lastRulerY = ((yMin - bounds.height) * scale);
                m_lastScaleY = scale;
                image = new Image(Display.getCurrent(), m_rulerWidth, bounds.height - m_rulerWidth + RULER_OVERTOP);
                GC gc2;
                RulerDrawingTool.drawVerticalRuler(gc2 = new GC(image), new Rectangle(0, RULER_OVERTOP, m_rulerWidth, bounds.height - m_rulerWidth), yMin, scale, m_rulerBGColor, m_rulerFGColor);
                gc2.dispose();
                m_rulerYData = image.getImageData();
                gc.drawImage(image, 0, m_rulerWidth - RULER_OVERTOP);
                image.dispose();
            }
        }
        // Clears the shared step so that RulerDrawingTool calls made outside drawRuler work out
        // their own spacing.
        RulerDrawingTool.setInscriptionStep(-1);
    }
}
