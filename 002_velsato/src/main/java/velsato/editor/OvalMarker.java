/*
 * Draws a fixed-size oval marker around the drawable's origin and reports that origin as its
 * position; when visible, the fill uses the foreground colour.
 */
package velsato.editor;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A simple marker drawn as an oval around a center point.
 */
public final class OvalMarker extends Drawable {

  @Override
  public final void draw(GC gc, Transformation trans) {
    float size = 8;
    // A size of 8 gives a box from -4 to +4 around the center, converted to pixels.
    Rectangle r = new Rectangle(toPixelX(-size/2),
                                toPixelY(-size/2),
                                scaleToPixels(size),
                                scaleToPixels(size));
    // Saved so the colour swap below can be undone and later drawing keeps its background.
    Color tempBkColor = gc.getBackground();
    if (visible)
      gc.setBackground(gc.getForeground());

    // One pixel larger so the fill reaches the outline drawn next.
    gc.fillOval(r.x,r.y, r.width + 1, r.height + 1);
    gc.drawOval(r.x,r.y, r.width, r.height);

    if (visible)
      gc.setBackground(tempBkColor);
  }

  @Override
  public final FloatPoint getPosition(Transformation trans) {
    // The transformation is not used here.
    return new FloatPoint(origin.x, origin.y);
  }
}
