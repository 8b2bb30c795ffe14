/*
 * Draws an output marker as a filled triangle whose tip lies offsetY away from the reference point
 * and whose base is centred on it. The direction is picked by transform.transformation, where
 * codes four apart give the same direction. getPosition returns that tip, using the same direction
 * grouping as draw.
 */
package velsato.editor;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

public final class OutputTriangleFigure extends Drawable {
	
    @Override
    public final void draw(GC graphics, Transformation transform) {
        // Calculate three points of triangle
        float averY = offsetY;
        // The base half-width is offsetY / 2.5; with offsetY 10, case 0 gives tip (0, -10) and
        // base corners (-4, 0) and (4, 0).
        float averX = offsetY / 2.5f;

        float p1X = 0;
        float p1Y = 0;
        float p2X = 0;
        float p2Y = 0;
        float p3X = 0;
        float p3Y = 0;

        // A transformation outside 0 to 7 leaves all three points at 0, so the triangle collapses
        // onto one point.
        switch (transform.transformation) {

        case 0:
        case 4:
            p1X = 0;
            p1Y = -averY;
            p2X = -averX;
            p2Y = 0;
            p3X = +averX;
            p3Y = 0;
            break;
        case 1:
        case 5:
            p1X = averY;
            p1Y = 0;
            p2X = 0;
            p2Y = -averX;
            p3X = 0;
            p3Y = +averX;
            break;
        case 2:
        case 6:
            p1X = 0;
            p1Y = averY;
            p2X = averX;
            p2Y = 0;
            p3X = -averX;
            p3Y = 0;
            break;
        case 3:
        case 7:
            p1X = -averY;
            p1Y = 0;
            p2X = 0;
            p2Y = averX;
            p3X = 0;
            p3Y = -averX;
            break;
        }

        // Back up background
        Color prevForeground = graphics.getBackground();

        // Use foreground for filling the triangle
        graphics.setBackground(graphics.getForeground());

        // Fill the triangle
        int[] triPoints = new int[8];
        triPoints[0] = toPixelX(p1X);
        triPoints[1] = toPixelY(p1Y);
        triPoints[2] = toPixelX(p2X);
        triPoints[3] = toPixelY(p2Y);
        triPoints[4] = toPixelX(p3X);
        triPoints[5] = toPixelY(p3Y);
        // The first point is repeated to close the polygon, so eight ints hold three corners.
        triPoints[6] = triPoints[0];
        triPoints[7] = triPoints[1];

        graphics.fillPolygon(triPoints);
        // Mark the triangle tip with a circle
        if (layer > 1) {
            // The tip circle has radius 4 in drawing units and is centred on the tip, because its
            // bounding box starts one radius before the tip in x and y.
            float radius = 4.0f;
            graphics.drawOval(
                toPixelX(p1X - radius),
                toPixelY(p1Y - radius),
                scaleToPixels(2 * radius),
                scaleToPixels(2 * radius)
            );
            // The fill is one pixel larger than the outline in each dimension.
            graphics.fillOval(
                toPixelX(p1X - radius),
                toPixelY(p1Y - radius),
                scaleToPixels(2 * radius) + 1,
                scaleToPixels(2 * radius) + 1
            );
        }

        // Restore background color
        graphics.setBackground(prevForeground);
    }

    /**
     * Return position of triangle tip according to specified transformation.
     */
	@Override
	public final FloatPoint getPosition(Transformation transform) {
		// Offsets here are added to origin, while draw passes them to toPixelX and toPixelY
		// unchanged; unknown codes return origin itself.
		switch (transform.transformation) {
		
			case 0:
            case 4:
                return new FloatPoint(origin.x, origin.y - offsetY);

            case 2:
            case 6:
                return new FloatPoint(origin.x, origin.y + offsetY);

            case 3:
            case 7:
                return new FloatPoint(origin.x - offsetY, origin.y);

            case 1:
            case 5:
                return new FloatPoint(origin.x + offsetY, origin.y);
                
            default:
        }
        return new FloatPoint(origin.x, origin.y);
    }
}
