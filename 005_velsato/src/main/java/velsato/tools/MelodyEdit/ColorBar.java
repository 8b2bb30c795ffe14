package velsato.tools.MelodyEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * This class displays a colored bar, optional horizontal or vertical.
 */
public final class ColorBar extends Canvas implements ColorListener {

    /** 
     Color selected
     @see ColorBar#onColorChanged */
    private Color color;

    /**
     * The orientation of the ColorBar.
     * 1 is vertical, any other value horizontal.
     */
    private int orientation = 1;

    // Methods
    /** 
     * Creates the ColorBar component.
     */
    public ColorBar() {
        super();
        orientation = 1;
    }

    /**
     * Set the color and repaint.
     */
    public final void onColorChanged(Color value) {
        color = value;
        repaint();
    }

    /**
     * Display this region.
     * This method fills the area in the colour and draws a bar in it.
     */
    public final void paint(Graphics g) {
        // Until a color has arrived, the fill uses whatever color the graphics context already
        // holds.
        if (color!=null) g.setColor(color);
        int width = getWidth();
        int height = getHeight();
        g.fillRect(0, 0, width, height);
        // The bar is 3 pixels thick, centred at width/2-1 or height/2-1. A vertical bar in a width
        // of 20 starts at x 9.
        if (orientation==1)
            g.fill3DRect(width/2-1, 0, 3, height-2, false);
        else
            g.fill3DRect(1, height/2-1, width-2, 3, false);
    }
}
