package velsato.tools.FontEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;

/**
 * This canvas displays a progress indicator.
 */
public final class ProgressCanvas
    extends Canvas
{
    /**
     * The current color used for displaying text.
     */
    private Color textColorCurrent;

    /**
     * The color used for displaying text.
     * The SystemColor.textText system color is used per default.
     */
    private static Color textColor = SystemColor.textText;

    /**
     * The cached canvas width value.
     */
    private int width;

    /**
     * The cached canvas height value.
     */
    private int height;

    /**
     * Graphics context used for double buffering.
     */
    private Graphics bufferGraphics;

    /**
     * Buffer used for double buffering.
     */
    private Image buffer;
    /**
     * Left edge of the message box. It is 150 to leave room for the bar and its percent label, and
     * 6 when there is no bar; the constructor sets it.
     */
    private int textX = 150;
    private int rightMargin = 5;
    private int verticalMargin = 3;
    private Image icon;
    /**
     * From 1 to 100 a bar is drawn, and values above 100 draw as 100. At 0 nothing is drawn, and
     * below 0 the indeterminate sweep around pivot is drawn.
     */
    private int percent = 0;
    private int pivot = 0;
    private boolean ascending = true;
    private String text = null;
    private boolean textStart = true;
    private boolean showBar = true;

    /**
     * Creates a new ProgressCanvas with a height of 28 pixels.
     */
    public ProgressCanvas()
    {
        this(28, false);
    }

    /**
     * Creates a new ProgressCanvas with the given height.
     * <code>withBar</code> toggles the visibility of the progress bar.
     */
    public ProgressCanvas(int _height, boolean withBar)
    {
        textColorCurrent = textColor;
        showBar = withBar;

        // Text is still null here, so the preferred width is the current width, which is 0 for a
        // new component.
        super.setSize(getPreferredSize().width, _height);

        textX = showBar ? 150 : 6;
    }

    /**
     * Returns the optimal size for this canvas.
     */
    public final Dimension getPreferredSize()
    {
        int w;
        if (text != null)
        {
            // Wide enough for the message: textX plus 20 pixels plus the text width. With the bar
            // and a 200-pixel text this is 370.
            w = textX + 20;
            w += getFontMetrics(getFont()).stringWidth(text);
        }
        else
        {
            w = getWidth();
        }
        return new Dimension(w, getHeight());
    }

    /**
     * Sets the dimensions of this canvas without changing it's location.
     */
    public final void setSize(int _width, int _height)
    {
        width = _width;
        height = _height;
        // The buffer is reallocated only for a positive size, so a zero size keeps the old buffer.
        if (width > 0 && height > 0)
        {
            buffer = createImage(width, height);
        }
        super.setSize(_width, _height);
    }

    /**
     * Sets the location and dimensions of this canvas.
     */
    public final void setBounds(int x, int y, int _width, int _height)
    {
        width = _width;
        height = _height;
        if (width > 0 && height > 0)
        {
            buffer = createImage(width, height);
        }
        super.setBounds(x, y, width, height);
    }

    /**
     * Resets the progress value before finalization.
     */
    public final void finalize() throws Throwable
    {
        percent = 0;
        super.finalize();
    }

    /**
     * Sets the message text used to inform the user about the current status.
     */
    public final void setText(String newText)
    {
        // Every call restores the default text color.
        textColorCurrent = textColor;
        if (textStart)
        {
            text = newText;
        }
        else
        {
            text = text + newText;
        }
        // Repaints only the message box inside the margins. With the bar and a width of 400, that
        // is 245 pixels wide and height - 6 high.
        super.repaint(textX, verticalMargin, width - (textX + rightMargin),
            height - (verticalMargin << 1));
        textStart = true;
    }

    /**
     * Canvas.update would first clear to the background. Paint already covers the whole area from
     * the buffer, so that clearing is skipped to avoid flicker.
     */
    public final void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Updates the drawing.
     */
    public final void paint(Graphics g)
    {
        // Nothing is drawn until both sizes are positive. The buffer is created on first paint if
        // the size setters did not create it.
        if (width > 0 && height > 0)
        {
            if (buffer == null)
            {
                buffer = createImage(width, height);
            }
            bufferGraphics = buffer.getGraphics();

            bufferGraphics.setColor(SystemColor.menu);
            bufferGraphics.fill3DRect(0, 0, width, height, true);
            bufferGraphics.draw3DRect(textX, verticalMargin, width
                - (textX + rightMargin), height - (verticalMargin << 1) - 1, false);

            bufferGraphics.setColor(SystemColor.menu.brighter());

            Font font = getFont();
            bufferGraphics.setFont(font);
            int fontsize = font.getSize();
            // Text baseline centering the font in the height. With height 28 and size 12 it is 28
            // - (16 >> 1) = 20, since the subtraction binds before the shift.
            int vertical = height - (height - fontsize >> 1);

            // Draw progress bar.
            if (showBar)
            {
                // The trough is 102 wide at x 10, so the fill gets one pixel per percent. The
                // percent label starts at 114, just right of the trough.
                bufferGraphics.fill3DRect(10, 8, 102, height - 16, false);
                if (percent > 0)
                {
                    bufferGraphics.setColor(Color.blue);
                    bufferGraphics.fillRect(10, 9, percent > 100 ? 100 : percent, height - 18);
                    bufferGraphics.setColor(textColor);
                    bufferGraphics.drawString((percent > 100 ? 100 : percent) + "%", 114, vertical);
                }
                else if (percent < 0)
                {
                    // Draws 50 lines trailing from pivot against the direction of motion. Alpha
                    // falls from 255 by 5.1 per line, reaching 0 after 50 lines. Lines outside
                    // 0..100 are skipped.
                    double val = 255.0D;
                    for (int i = 0; i < 50; i++)
                    {
                        int x;
                        if (ascending)
                        {
                            x = pivot - i;
                        }
                        else
                        {
                            x = pivot + i;
                        }
                        
                        if (x>=0 && x<=100)
                        {
                            bufferGraphics.setColor(new Color(0, 0, 255, (int) val));
                            bufferGraphics.drawLine(10 + x, 9, 10 + x, height - 10);
                        }
                        val -= 5.1D;
                    }
                }
            }

            if (icon != null)
            {
                int k = height - (verticalMargin << 1);
                int pos = showBar ? 150 : 6;
                // The icon is a square as tall as the inner box, drawn at the box's left edge only
                // when it fits in the width.
                if (width > k + pos)
                {
                    bufferGraphics.drawImage(icon, pos, verticalMargin, k, k, this);
                }
            }
            
            // Display current message.
            if (text != null && width - (textX + 10) > 5)
            {
                bufferGraphics.setColor(textColorCurrent);
                FontMetrics fontmetrics = bufferGraphics.getFontMetrics(font);
                String s = new String(text);
                int tWidth = fontmetrics.stringWidth(s);
                // Drops one character at a time until the text fits. Because the guard requires
                // more than 5 pixels, the loop ends at the latest with an empty string.
                while (tWidth > width - (textX + 10))
                {
                    s = s.substring(0, s.length() - 1);
                    tWidth = fontmetrics.stringWidth(s);
                }
                bufferGraphics.drawString(s, textX + 5, vertical);
            }
            
            bufferGraphics.dispose();

            // Copy the off-screen image to the screen.
            g.drawImage(buffer, 0, 0, this);
        }
    }
}
