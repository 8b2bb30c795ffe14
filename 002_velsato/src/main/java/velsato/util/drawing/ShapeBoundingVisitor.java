/*
 * Computes the smallest rectangle that encloses every shape it visits, using running minimum and
 * maximum coordinates. For box-like shapes, both edges feed both the minimum and the maximum, so a
 * negative width or height still yields a correct box. Groups are handled by the base class, which
 * recurses into their members.
 */
package velsato.util.drawing;

import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

/**
 * The ShapeBoundingVisitor visits all shapes of a drawing and finds their position
 * and calculates a minimal Rectangle containing all shapes completely<br>
 */
public class ShapeBoundingVisitor extends AbstractShapeVisitor {

	private float minX;
	private float minY;
	private float maxX;
	private float maxY;

	/**
	 * These extreme start values let the first shape set the bounds; with no shapes visited,
	 * getRect returns a negative width and height.
	 */
	public ShapeBoundingVisitor() {
		minX = Integer.MAX_VALUE;
		minY = Integer.MAX_VALUE;
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
	}

	/**
	 * @return the bounding rectangle
	 */
	public FloatRectangle getRect() {
		return new FloatRectangle(minX, minY, maxX - minX, maxY - minY);
	}
	
	public void visit(Arc arc) {
		// Both edges go into min and max; for example, x=10 with width=-4 gives a span from 6 to
		// 10 rather than an inverted range.
		minX = Math.min(minX, arc.x);
		minX = Math.min(minX, arc.x + arc.width);
		minY = Math.min(minY, arc.y);
		minY = Math.min(minY, arc.y + arc.height);
		
		maxX = Math.max(maxX, arc.x);
		maxX = Math.max(maxX, arc.x + arc.width);
		maxY = Math.max(maxY, arc.y);
		maxY = Math.max(maxY, arc.y + arc.height);
	}

	public void visit(Ellipse ellipse) {
		//calculating minimum x1 and y1 point (by subtracting half of the length from the center)
		float x1 = ellipse.cx - (ellipse.rx / 2);
		float y1 = ellipse.cy - (ellipse.ry / 2);

        minX = Math.min(minX, x1);
		minX = Math.min(minX, x1 + ellipse.rx);
		minY = Math.min(minY, y1);
		minY = Math.min(minY, y1 + ellipse.ry);
		
		maxX = Math.max(maxX, x1);
		maxX = Math.max(maxX, x1 + ellipse.rx);
		maxY = Math.max(maxY, y1);
		maxY = Math.max(maxY, y1 + ellipse.ry);
	}

	public void visit(Image image) {
		minX = Math.min(minX, image.x);
		minX = Math.min(minX, image.x + image.width);
		minY = Math.min(minY, image.y);
		minY = Math.min(minY, image.y + image.height);

		maxX = Math.max(maxX, image.x);
		maxX = Math.max(maxX, image.x + image.width);
		maxY = Math.max(maxY, image.y);
		maxY = Math.max(maxY, image.y + image.height);
	}
	
	public void visit(Poly poly) {
		int length = poly.points.length;
		// The bound length-1 skips an unpaired trailing value; for example, 5 values give two
		// points.
		for (int i = 0; i < length - 1; i += 2) {
			minX = Math.min(minX, poly.points[i]);
			minY = Math.min(minY, poly.points[i + 1]);
			
			maxX = Math.max(maxX, poly.points[i]);
			maxY = Math.max(maxY, poly.points[i + 1]);
		}
	}
	
	public void visit(Rect rect) {
		minX = Math.min(minX, rect.x);
		minX = Math.min(minX, rect.x + rect.width);
		minY = Math.min(minY, rect.y);
		minY = Math.min(minY, rect.y + rect.height);

		maxX = Math.max(maxX, rect.x);
		maxX = Math.max(maxX, rect.x + rect.width);
		maxY = Math.max(maxY, rect.y);
		maxY = Math.max(maxY, rect.y + rect.height);
	}

	public void visit(Text text) {
		minX = Math.min(minX, text.x);
		minX = Math.min(minX, text.x + text.width);
		minY = Math.min(minY, text.y);
		minY = Math.min(minY, text.y + text.height);

		maxX = Math.max(maxX, text.x);
		maxX = Math.max(maxX, text.x + text.width);
		maxY = Math.max(maxY, text.y);
		maxY = Math.max(maxY, text.y + text.height);
	}
}
