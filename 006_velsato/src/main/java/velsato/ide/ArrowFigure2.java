/*
 * Draws a solid triangular arrow head around the figure origin, pointing one of four ways chosen
 * by transformation.transformation. When flags exceeds 1 it also draws a small disc at the origin.
 * computeBounds reports only the origin point.
 */
package velsato.ide;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public final class ArrowFigure2 extends TextLayout {

    // ------------------------------------------------------------------------
    /**
     * Draws a filled arrow head oriented by the given transformation,
     * plus a filled circle at the origin if flags is greater than 1.
     */
    // ------------------------------------------------------------------------

    @Override
    public final void draw(GC gc, Transformation transformation)
        {
        // Both sizes come from the inherited baseline. With baseline 10, the tip lies 10 units
        // from the origin and the base reaches 4 units (10/2.5) to each side of it.
        float width   = baseline;
        float length    = baseline/2.5f;

        float x1 = 0;
        float y1 = 0;
        float x2 = 0;
        float y2 = 0;
        float x3 = 0;
        float y3 = 0;

        // Values 0–3 and 4–7 give the same four shapes: tip toward +y for 0, -x for 1, -y for 2
        // and +x for 3. Any other value leaves all three vertices at 0,0, so nothing visible is
        // filled.
        switch(transformation.transformation)
            {
            case 0:
            case 4:
                x1 =       0;
                y1 =  width;
    
                x2 =  -length;
                y2 =       0;
    
                x3 =   length;
                y3 =       0;
                break;
                
            case 1:
            case 5:
                x1 = -width;
                y1 =      0;
    
                x2 =      0;
                y2 = -length;
    
                x3 =      0;
                y3 =  length;
                break;

            case 2:
            case 6:
                x1 =       0;
                y1 =  -width;
    
                x2 =   length;
                y2 =       0;
    
                x3 =  -length;
                y3 =       0;
                break;

            case 3:
            case 7:
                x1 =  width;
                y1 =      0;
    
                x2 =      0;
                y2 = length;
    
                x3 =      0;
                y3 = -length;
                break;
            }

        // fillPolygon and fillOval paint with the background colour, so it is set to the
        // foreground colour here and restored before returning.
        Color oldbackground = gc.getBackground();
        gc.setBackground( gc.getForeground() );

        int[] points = new int[8];

        points[0] = toPixelX(x1);
        points[1] = toPixelY(y1);

        points[2] = toPixelX(x2);
        points[3] = toPixelY(y2);

        points[4] = toPixelX(x3);
        points[5] = toPixelY(y3);

        // Repeats the first vertex so the point list closes the triangle.
        points[6] = points[0];
        points[7] = points[1];
            
        gc.fillPolygon(points);
            
        if(flags > 1)
            {
            // The disc has radius 4 in figure units and is scaled by scaleValue. The fill is one
            // pixel larger than the outline so no gap shows between them.
            float rad = 4;
            
            gc.drawOval(toPixelX(-rad), toPixelY(-rad), scaleValue(rad*2), scaleValue(rad*2));
            gc.fillOval(toPixelX(-rad), toPixelY(-rad), scaleValue(rad*2)+1, scaleValue(rad*2)+1);
            }
                        
        gc.setBackground( oldbackground );
        }

    // ------------------------------------------------------------------------
    /**
     * Returns the origin of this figure.
     *
     * @param transformation the transformation (not used)
     */
    // ------------------------------------------------------------------------

    @Override
    public final FloatPoint computeBounds(Transformation transformation) {
        // The transformation is not used, and a new FloatPoint is built from the origin
        // coordinates.
        return new FloatPoint(origin.x, origin.y);
        }
    
    }
