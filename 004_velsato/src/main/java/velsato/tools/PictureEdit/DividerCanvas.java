/*
 * Paints a divider strip: the whole canvas is filled, then a three-pixel sunken bar is drawn
 * through its middle. setColor stores the fill color and repaints, and a null color leaves the
 * Graphics' current color in use.
 */
package velsato.tools.PictureEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

public final class DividerCanvas extends Canvas implements ColorListener {
  // 1 draws a vertical divider, anything else a horizontal one
  private int orientation = 1;
  private Color color = null;

public DividerCanvas() {
	this.orientation = 1;
}

public final void setColor(Color color) {
    this.color = color;
    repaint();
}

@Override
public final void paint(Graphics g) {
	if (color != null)
		g.setColor(color);

	int w = getWidth();
	int h = getHeight();

	g.fillRect(0, 0, w, h);

	if (this.orientation == 1) {
		// For a width of 10 the bar covers x 4 to 6, centred on 5, and it stops two pixels short
		// of the bottom.
		g.fill3DRect((w / 2) - 1, 0, 3, h - 2, false);
	} else {
		g.fill3DRect(1, (h / 2) - 1, w - 2, 3, false);
	}
}

}
