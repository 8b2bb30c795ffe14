/*
 * Draws a straight line from the local origin in one of four screen directions picked by the
 * transformation code, with an optional filled dot at its far end. draw and computeBounds use the
 * same code-to-direction table, so the two stay in step when a case is changed.
 */
package velsato.ide;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * Represents a line drawn from the origin
 */
public final class LayoutConnector extends TextLayout {

   @Override
   public final void draw(GC gc, Transformation transform) {
      float h = this.distance;

      // With flags at zero the drawn line is 3 units shorter than distance; for example, distance
      // 10 and transformation 1 draw to (7, 0).
      if (flags == 0) {
         h -= 3.0f;
      }

      float dx = (float) 0.0;
      float dy = (float) 0.0;

      // Codes 0 to 3 and 4 to 7 map to the same four directions (up, right, down, left); any other
      // code leaves dx and dy at zero, so only a point is drawn.
      switch (transform.transformation) {
         case 0 :
         case 4 : {
            dx = 0.0f;
            dy = -h;
            break;
         }

         case 1 :
         case 5 : {
            dx = h;
            dy = 0.0f;
            break;
         }

         case 2 :
         case 6 : {
            dx = 0.0f;
            dy = h;
            break; 
         }

         case 3 :
         case 7 : {
            dx = -h;
            dy = 0.0f;
            break;
         }
      }

      gc.drawLine(toPixelX(0.0f), toPixelY(0.0f), toPixelX(dx), toPixelY(dy));

      if (flags > 1) {
    	  // fillOval paints with the background colour, so the background is set to the foreground
    	  // for the dot and then put back; the fill is one pixel wider and taller to cover the
    	  // outline.
    	  Color oldBG = gc.getBackground();
          gc.setBackground(gc.getForeground());
          final float R = 4.0f;
          gc.drawOval(toPixelX(dx - R), toPixelY(dy - R), scaleValue(2 * R), scaleValue(2 * R));
          gc.fillOval(toPixelX(dx - R), toPixelY(dy - R), scaleValue(2 * R) + 1, scaleValue(2 * R) + 1);
          gc.setBackground(oldBG);
      }

   }

   @Override
   public final FloatPoint computeBounds(Transformation transform) {
      // The end point uses the full distance, without the 3-unit shortening draw applies when
      // flags is zero; unknown codes return the origin itself.
      switch (transform.transformation) {
         case 0 :
         case 4 : {
            return new FloatPoint(origin.x, origin.y - distance);
         }

         case 1 :
         case 5 : {
            return new FloatPoint(origin.x + distance, origin.y);
         }

         case 2 :
         case 6 : {
            return new FloatPoint(origin.x, origin.y + distance);
         }

         case 3 :
         case 7 : {
            return new FloatPoint(origin.x - distance, origin.y);
         }
      }

      return new FloatPoint(origin.x, origin.y);
   }
}
