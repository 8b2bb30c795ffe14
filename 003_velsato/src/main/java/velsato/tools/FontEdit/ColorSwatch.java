/*
 * Paints a canvas filled with the colour set through the ColorListener callback, with a sunken 3D
 * divider bar drawn across its centre. Every setColor call stores the colour and schedules a
 * repaint.
 */
package velsato.tools.FontEdit;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

import velsato.tools.PictureEdit.ColorListener;

public final class ColorSwatch extends Canvas implements ColorListener {
  // 1 draws a vertical divider, any other value a horizontal one
  private int orientation = 1;
  private Color color;

  public ColorSwatch() {
    this.orientation = 1;
  }

  public final void setColor(Color color) {
    this.color = color;
    this.repaint();
  }

  @Override
  public final void paint(Graphics graphics) {
    // When no colour has been set yet, the fill uses whatever colour the Graphics already carries.
    if(this.color != null) {
      graphics.setColor(this.color);
    }

    int width = this.getWidth();
    int height = this.getHeight();
    graphics.fillRect(0, 0, width, height);
    if(this.orientation == 1) {
      // The bar is 3 pixels wide and starts one pixel left of centre, so on a 20-pixel-wide swatch
      // it covers x 9 to 11.
      graphics.fill3DRect(width / 2 - 1, 0, 3, height - 2, false);
    } else {
      graphics.fill3DRect(1, height / 2 - 1, width - 2, 3, false);
    }
  }
}
