package velsato.tools.PictureEdit;

import java.awt.Graphics;
import java.awt.Panel;
import java.awt.SystemColor;

/**
 * Bevel panel.
 *
 */
public final class BevelPanel
        extends Panel {
    /**
     * Create panel.
     *
     * @param editor graphic editor
     */
    public BevelPanel(PictureEditor editor) {
        super();

        // With a null layout, any children must be positioned by hand.
        setLayout(null);
    }

    /**
     * Update panel.
     *
     * @param graphics graphic context
     */
    @Override
    public final void update(Graphics graphics) {
        // update paints directly without clearing first, since paint fills the whole area.
        paint(graphics);
    }

    /**
     * Paint panel.
     *
     * @param graphics graphic context
     */
    @Override
    public final void paint(Graphics graphics) {
        graphics.setColor(SystemColor.menu);
        // Passing false draws the rectangle sunken instead of raised.
        graphics.fill3DRect(0, 0, this.getWidth(), this.getHeight(), false);
    }
}
