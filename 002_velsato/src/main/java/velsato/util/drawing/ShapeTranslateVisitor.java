package velsato.util.drawing;

import velsato.util.drawing.shapes.Arc;
import velsato.util.drawing.shapes.Ellipse;
import velsato.util.drawing.shapes.Image;
import velsato.util.drawing.shapes.Poly;
import velsato.util.drawing.shapes.Rect;
import velsato.util.drawing.shapes.Text;

/**
 * This class translate all coordinates by 
 * static values.
 */
public class ShapeTranslateVisitor extends AbstractShapeVisitor {

	/**
	 * The x translation offset
	 */
	private float m_translateX = 0;
	
	/**
	 * The y translation offset
	 */
	private float m_translateY = 0;

	/**
	 * Set the translation offsets
	 */
	public void setTranslate(float translateX, float translateY) {
		m_translateX = translateX;
		m_translateY = translateY;
	}

	/**
	 * Move the x value by m_translateX
	 */
	private float translateX(float x) {
		return x + m_translateX;
	}

	/**
	 * Move the y value by m_translateY
	 */
	private float translateY(float y) {
		return y + m_translateY;
	}

	/**
	 * @see AbstractShapeVisitor#visit(Arc)
	 */
	@Override
	public void visit(Arc shape) {
		// Shapes are moved in place. Sizes and radii are unchanged.
		shape.x = translateX(shape.x);
		shape.y = translateY(shape.y);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Ellipse)
	 */
	@Override
	public void visit(Ellipse shape) {
		shape.cx = translateX(shape.cx);
		shape.cy = translateY(shape.cy);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Image)
	 */
	@Override
	public void visit(Image shape) {
		shape.x = translateX(shape.x);
		shape.y = translateY(shape.y);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Poly)
	 */
	@Override
	public void visit(Poly shape) {
		// Points are x,y pairs, with x at even indices and y at odd ones. For example, {1,2,3,4}
		// moved by (10,20) gives {11,22,13,24}. An odd length throws at i+1.
		int size = shape.points.length;
		for(int i = 0; i < size; i+=2) {
			shape.points[i] = translateX(shape.points[i]);
			shape.points[i+1] = translateY(shape.points[i+1]);
		}
	}

	/**
	 * @see AbstractShapeVisitor#visit(Rect)
	 */
	@Override
	public void visit(Rect shape) {
		shape.x = translateX(shape.x);
		shape.y = translateY(shape.y);
	}

	/**
	 * @see AbstractShapeVisitor#visit(Text)
	 */
	@Override
	public void visit(Text shape) {
		shape.x = translateX(shape.x);
		shape.y = translateY(shape.y);
	}
}
