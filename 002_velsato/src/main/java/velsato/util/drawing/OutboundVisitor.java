/*
 * Grows one bounding box over every shape it visits by keeping running minimum and maximum
 * coordinates. visit(Group) is not overridden, so the base class recurses into groups and their
 * members are included. Call acceptDrawing first, then getRectangle.
 */
package velsato.util.drawing;

import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

/**
 * The OutboundVisitor calculates the outbound box of a drawing.
 */
public class OutboundVisitor extends AbstractShapeVisitor {

	/**
	 * These extreme start values let the first shape set the bounds; if no shape is visited,
	 * getRectangle returns a negative width and height.
	 */
	private float minX = Integer.MAX_VALUE;
	private float minY = Integer.MAX_VALUE;
	private float maxX = Integer.MIN_VALUE;
	private float maxY = Integer.MIN_VALUE;

	/**
	 * @return The Outbound box or drawing
	 */
	public FloatRectangle getRectangle() {
		return new FloatRectangle(minX, minY, maxX - minX, maxY - minY);
	}

	@Override
	public void visit(Arc arc) {
		minX = Math.min(arc.x, minX);
		minY = Math.min(arc.y, minY);
		maxX = Math.max(arc.x + arc.width, maxX);
		maxY = Math.max(arc.y + arc.height, maxY);
	}

	@Override
	public void visit(Ellipse ellipse) {
		// The ellipse position is its center.  This calculates the minimum and maximum
		// x/y values appropriately.
		float rx = (ellipse.rx + 1) / 2;
		float ry = (ellipse.ry + 1) / 2;
		minX = Math.min(ellipse.cx - rx, minX);
		minY = Math.min(ellipse.cy - ry, minY);
		maxX = Math.max(ellipse.cx + rx, maxX);
		maxY = Math.max(ellipse.cy + ry, maxY);
	}

	@Override
	public void visit(Image image) {
		minX = Math.min(image.x, minX);
		minY = Math.min(image.y, minY);
		maxX = Math.max(image.x + image.width, maxX);
		maxY = Math.max(image.y + image.height, maxY);
	}

	@Override
	public void visit(Poly poly) {
		/* We have point list */
		for (int i = 0; i < poly.points.length; i+=2) {
			minX = Math.min(poly.points[i], minX);
			maxX = Math.max(poly.points[i], maxX);

			minY = Math.min(poly.points[i + 1], minY);
			maxY = Math.max(poly.points[i + 1], maxY);
		}
	}

	@Override
	public void visit(Rect rect) {
		minX = Math.min(rect.x, minX);
		minY = Math.min(rect.y, minY);
		maxX = Math.max(rect.x + rect.width, maxX);
		maxY = Math.max(rect.y + rect.height, maxY);
	}

	@Override
	public void visit(Text text) {
		minX = Math.min(text.x, minX);
		minY = Math.min(text.y, minY);
		maxX = Math.max(text.x + text.width, maxX);
		maxY = Math.max(text.y + text.height, maxY);
	}
}
