/*
 * AWT canvas that paints one image over a background fill, with an optional sunken one-pixel
 * border. The image is scaled to the fixed width and height when both are positive, and is
 * otherwise drawn at its own size. update goes straight to paint, skipping the default clear. As a
 * ColorListener, setColor changes both the component background and the fill colour used in paint.
 */
package velsato.tools.FontEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.SystemColor;

import velsato.tools.PictureEdit.ColorListener;

/**
 * INTERNAL - Canvas that draws an image.
 * 
 */
public class ImageCanvas extends Canvas implements ColorListener
{
    public Image image;

    /**
     * Zero or less means the image's own width is used; height follows the same rule.
     */
    public int width = -1;

    public int height = -1;

    public Color background = SystemColor.menu;

    /**
     * When this is null, the border is drawn in the background colour instead.
     */
    public Color borderColor;

    /**
     * Whether the item has a single pixel border around the image.
     */
    private boolean bordered = false;

    public ImageCanvas(Image image, int width, int height)
    {
        this.image = image;
        this.width = width;
        this.height = height;
    }

    public final void setColor(Color color)
    {
        setBackground(color);
        background = color;
    }

    /**
     * Just calls paint(g).
     */
    public void update(Graphics g)
    {
        paint(g);
    }

    /**
     * Returns the preferred size of this ImageCanvas.
     * Returns the image width and height, plus two pixels when bordered.
     */
    public Dimension getPreferredSize()
    {
        // The fixed size is used only when both dimensions are positive. Otherwise the image is
        // measured, which can give -1 while it is still loading.
        if (width > 0 && height > 0)
            if (bordered)
            {
                return new Dimension(width + 2, height + 2);
            }
            else
            {
                return new Dimension(width, height);
            }

        if (bordered)
        {
            return new Dimension(image.getWidth(this) + 2, image.getHeight(this) + 2);
        }
        else
        {
            return new Dimension(image.getWidth(this), image.getHeight(this));
        }
    }

    public void paint(Graphics g)
    {
        if (image != null)
        {
            int w = width > 0 ? width : image.getWidth(this);
            int h = height > 0 ? height : image.getHeight(this);
            if (background != null)
            {
                g.setColor(background);
            }
            // The whole component is filled, not just the image area, so any space beyond the
            // image shows the background.
            g.fillRect(0, 0, getWidth(), getHeight());
            if (bordered)
            {
                g.drawImage(image, 1, 1, w, h, this);
            }
            else
            {
                g.drawImage(image, 0, 0, w, h, this);
            }
            if (bordered)
            {
                // The border is clipped to the component: for a 50x40 image in a 30x30 canvas it
                // spans 29x29.
                int ww = Math.min(getWidth()-1, w);
                int hh = Math.min(getHeight()-1, h);
                if (borderColor != null)
                {
                    g.setColor(borderColor);
                }
                else if (background != null)
                {
                    g.setColor(background);
                }
                g.draw3DRect(0, 0, ww, hh, false);
            }
        }
    }
}
