/*
 * Draws a filled triangular arrowhead whose tip points along one axis according to the
 * transformation code, plus a small dot at the origin on layers above 1. The tip sits offsetY
 * units from the origin and the base is offsetY / 2.5 on each side of it, so offsetY = 10 gives a
 * tip at 10 and a base 8 wide. Codes that differ by 4 give the same direction. Any other code
 * leaves all three points at zero.
 */
package velsato.editor;

import velsato.util.FloatPoint;
import velsato.util.component.Transformation;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;

/**
 * The <code>ArrowDecoration</code> class defines the drawing method for an arrow.
 */
public final class ArrowDecoration extends Drawable {

	@Override
	public final void draw(GC gc, Transformation transform) {
		// dx is the tip distance and dy the half-width of the base.
		float dx = offsetY;
		float dy = offsetY / 2.5F;
		float x0 = 0, y0 = 0;
		float x1 = 0, y1 = 0;
		float x2 = 0, y2 = 0;

		// 0/4 point toward +y, 2/6 toward -y, 1/5 toward -x and 3/7 toward +x.
		switch (transform.transformation) {
			case 0:
			case 4:
				x0 = 0;
				y0 = dx;
				x1 = -dy;
				y1 = 0;
				x2 = dy;
				y2 = 0;
				break;
			case 2:
			case 6:
				x0 = 0;
				y0 = -dx;
				x1 = dy;
				y1 = 0;
				x2 = -dy;
				y2 = 0;
				break;
			case 1:
			case 5:
				x0 = -dx;
				y0 = 0;
				x1 = 0;
				y1 = -dy;
				x2 = 0;
				y2 = dy;
				break;
			case 3:
			case 7:
				x0 = dx;
				y0 = 0;
				x1 = 0;
				y1 = dy;
				x2 = 0;
				y2 = -dy;
				break;
		}

		Color previousBackground = gc.getBackground();
		// fillPolygon paints with the background colour, so it is set to the foreground colour for
		// the fills and restored afterwards.
		gc.setBackground(gc.getForeground());
		int[] points = new int[8];
		points[0] = toPixelX(x0);
		points[1] = toPixelY(y0);
		points[2] = toPixelX(x1);
		points[3] = toPixelY(y1);
		points[4] = toPixelX(x2);
		points[5] = toPixelY(y2);
		// The first point is repeated to close the triangle.
		points[6] = points[0];
		points[7] = points[1];
		gc.fillPolygon(points);

		if (layer > 1) {
			// The dot has radius 4 in model units around the origin. The fill is one pixel larger
			// so it covers the outline.
			float dr = 4;
			gc.drawOval(toPixelX(-dr), toPixelY(-dr), scaleToPixels(2 * dr), scaleToPixels(2 * dr));
			gc.fillOval(toPixelX(-dr), toPixelY(-dr), 1 + scaleToPixels(2 * dr), 1 + scaleToPixels(2 * dr));
		}

		gc.setBackground(previousBackground);
	}

	@Override
	public final FloatPoint getPosition(Transformation transform) {
		// Returns a new point holding the origin's coordinates and ignores the transformation.
		FloatPoint position = new FloatPoint(origin.x, origin.y);
		return position;
	}
}
