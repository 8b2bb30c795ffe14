package velsato.ide;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * An arrow figure that is drawn according to a transformation.
 */
public final class ArrowFigure extends TextLayout
{
    /**
     * Draw the arrow with the given transformation.
     * @param gc The graphics context to draw on.
     * @param transformation The transformation (direction) of the arrow.
     */
    @Override
    public final void draw (GC gc, Transformation transformation)
    {
        // Along the arrow's axis, width puts the point 20 from the origin and add is the 10-unit
        // length of each taper; height / 2 gives 5 on each side across the axis.
        float height= 10;
        float width = 20;
        float add   = 10;

        // Get directional Points for this arrow.
        int[] points = new int[14];
        float taperX = height / 2.0f;
        float texttop;

        // Check the transformation to determine the points of the polygon
        // to be drawn.
        switch (transformation.transformation) {
            // The cases come in pairs that share a direction: 0/4 points to +y, 1/5 to -x, 2/6 to
            // -y, and 3/7 to +x. With baseline 0, case 0 gives (0,20) (-5,10) (-5,-10) (0,0)
            // (5,-10) (5,10) (0,20).
            case 0:
            case 4: {
                // First point on polygon.
                points[0]=  toPixelX (0);
                points[1]=  toPixelY (width);

                // Second point on polygon.
                points[2]=  toPixelX (-taperX);
                points[3]=  toPixelY (width - add);

                // Third point on polygon.
                points[4]=  points [2];
                points[5]=  toPixelY (-baseline - add);

                // Fourth point on polygon.
                points[6]=  points [0];
                points[7]=  toPixelY (-baseline);

                // Fifth point on polygon.
                points[8]=  toPixelX (taperX);
                points[9]=  points [5];

                // Sixth point on polygon.
                points[10]= points [8];
                points[11]= points [3];

                // Seventh bordering point on polygon.
                points[12]= points [0];
                // The seventh point repeats the first, so the 14 ints describe a closed outline of
                // seven points.
                points[13]= points [1];
            } break;

            case 1:
            case 5: {
                // First point on polygon.
                points[0]= toPixelX (-width);
                points[1]= toPixelY (0);

                // Second point on polygon.
                points[2]= toPixelX (-width + add);
                points[3]= toPixelY (-taperX);

                // Third point on polygon.
                points[4]= toPixelX (baseline + add);
                points[5]= points [3];

                // Fourth point on polygon.
                points[6]= toPixelX (baseline);
                points[7]= points [1];

                // Fifth point on polygon.
                points[8]= points [4];
                points[9]= toPixelY (taperX);

                // Sixth point on polygon.
                points[10]= points [2];
                points[11]= points [9];

                // Seventh bordering point on polygon.
                points[12]= points [0];
                points[13]= points [1];
            } break;

            case 2:
            case 6: {
                // First point on polygon.
                points[0]= toPixelX (0);
                points[1]= toPixelY (-width);

                // Second point on polygon.
                points[2]= toPixelX (taperX);
                points[3]= toPixelY (-width + add);

                // Third point on polygon.
                points[4]= points [2];
                points[5]= toPixelY (baseline + add);

                // Fourth point on polygon.
                points[6]= points [0];
                points[7]= toPixelY (baseline);

                // Fifth point on polygon.
                points[8]=  toPixelX (-taperX);
                points[9]= points [5];

                // Sixth point on polygon.
                points[10]= points [8];
                points[11]= points [3];

                // Seventh bordering point on polygon.
                points[12]= points [0];
                points[13]= points [1];
            } break;

            case 3:
            case 7: {
                // First point on polygon.
                points[0]=  toPixelX (width);
                points[1]=  toPixelY (0);

                // Second point on polygon.
                points[2]=  toPixelX (width - add);
                points[3]=  toPixelY (taperX);

                // Third point on polygon.
                points[4]=  toPixelX (-baseline - add);
                points[5]=  points [3];

                // Fourth point on polygon.
                points[6]=  toPixelX (-baseline);
                points[7]=  points [1];

                // Fifth point on polygon.
                points[8]=  points [4];
                points[9]=  toPixelY (-taperX);

                // Sixth point on polygon.
                points[10]= points [2];
                points[11]= points [9];

                // Seventh bordering point on polygon.
                points[12]= points [0];
                points[13]= points [1];
            } break;
        }

        // Fill the arrow.
        gc.fillPolygon (points);

        // Draw a border around the arrow.
        gc.drawPolygon (points);

        // This is the length of the connecting line. It must equal delta in computeBounds so that
        // the reported end point is where the line ends.
        width= 20;

        float centralTermX= 0;
        float centralTermY= 0;

        // The line runs from the baseline away from the arrow's point, and centralTermX/Y record
        // its far end for the dot.
        if (this.flags > 0) {
            // Check the transformation to determine where to draw the line.
            switch (transformation.transformation) {
                case 0:
                case 4: {
                    texttop= -baseline - width;

                    centralTermX= 0;
                    centralTermY= texttop;

                    // Now draw the line.
                    gc.drawLine    (toPixelX (0), toPixelY (texttop),
                                    toPixelX (0), toPixelY (-baseline));
                } break;

                case 1:
                case 5: {
                    texttop= baseline + width;

                    centralTermX= texttop;
                    centralTermY= 0;

                    // Now draw the line.
                    gc.drawLine    (toPixelX (texttop),  toPixelY (0),
                                    toPixelX (baseline), toPixelY (0));
                } break;

                case 2:
                case 6: {
                    texttop= baseline + width;

                    centralTermX= 0;
                    centralTermY= texttop;

                    // Now draw the line.
                    gc.drawLine    (toPixelX (0), toPixelY (texttop),
                                    toPixelX (0), toPixelY (baseline));
                } break;

                case 3:
                case 7: {
                    texttop= -baseline - width;

                    centralTermX= texttop;
                    centralTermY= 0;

                    // Now draw the line.
                    gc.drawLine    (toPixelX (texttop), toPixelY (0),
                                    toPixelX (-baseline), toPixelY (0));
                } break;
            }

            // If flags > 1, draw a filled dot at the end of the line.
            if (this.flags > 1) {
                // fillOval paints with the background colour, so the background is set to the
                // foreground colour for the dot and then restored.
                Color background = gc.getBackground ();
                gc.setBackground (gc.getForeground ());
                float offset=4.0f;

                // An offset of 4 gives a dot 8 units across, centred on the line end. The fill
                // gets one extra pixel because drawOval covers one pixel more than fillOval for
                // the same size.
                gc.drawOval (toPixelX (centralTermX-offset), toPixelY (centralTermY-offset),
                             scaleValue (2*offset),        scaleValue (2*offset));
                gc.fillOval (toPixelX (centralTermX-offset), toPixelY (centralTermY-offset),
                             1+scaleValue (2*offset),     1+scaleValue (2*offset));
                gc.setBackground (background);
            }
        }
    }


    /**
     * Compute the end point of this figure.
     * @param transformation The transformation (direction) of the arrow.
     * @return The end point of this figure for the given transformation.
     */
    @Override
    public final FloatPoint computeBounds (Transformation transformation)
    {
        // This must match the line length in draw. Case 0 with baseline 3 returns origin.y - 23,
        // and any other transformation returns the origin itself.
        float delta = 20.0f;

        switch (transformation.transformation) {
            case 0:
            case 4:
            return new FloatPoint (origin.x, origin.y - baseline - delta);

            case 1:
            case 5:
            return new FloatPoint (origin.x + baseline + delta, origin.y);

            case 2:
            case 6:
            return new FloatPoint (origin.x, origin.y + baseline + delta);

            case 3:
            case 7:
            return new FloatPoint (origin.x - baseline - delta, origin.y);

            default:
            return new FloatPoint (origin.x, origin.y);
        }
    }
}
