/*
 * A public-field rectangle that passes itself to the visitor's Rect overload.
 */
package velsato.util.drawing.shapes;

import velsato.util.drawing.AbstractShapeVisitor;

public class Rect extends AbstractShape {
	public float x,y,rx,ry,width,height;
	
	public Rect() {
		super();
	}
	
	/**
	 * Replaces the base class's no-op, so visitors actually receive this shape.
	 */
	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Rect is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
