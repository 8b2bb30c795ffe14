package velsato.util.drawing.shapes;

import velsato.editor.FloatUtil;
import velsato.util.drawing.AbstractShapeVisitor;

/**
 * a 1/2 line or a Polygon  
 * 
 */
public class Poly extends AbstractShape {

	/**
	 * Flat x,y pairs, so the point count is length / 2.
	 */
	public float[] points;

	/**
	 * Needs at least three pairs and the last pair approximately equal to the first. {0,0, 4,0,
	 * 4,3, 0,0} qualifies, but an open triangle of six values doesn't.
	 */
	public boolean isPolygon() {
		if (points == null) {
			return false;
		}

		// minimum 3 points so 6 values
		if (points.length < 6) {
			return false;
		}

		// best guess : first and last point ar the same =>
		// polygon if true

		if ((FloatUtil.approxEquals(points[0], points[points.length - 2]))
				&& (FloatUtil.approxEquals(points[1], points[points.length - 1]))) {
			return true;
		}

		return false;
	}

	public boolean isLine() {
		if (points == null) {
			return false;
		}

		// A longer open polyline is neither a line nor a polygon.
		if (points.length == 4) {
			// exactly 2 points so 4 values
			return true;
		}
		// not a single segment
		return false;
	}

	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Poly is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
