package velsato.util.drawing.shapes;

import velsato.util.drawing.AbstractShapeVisitor;

/**
 * 
 * Arc is actually a special case of an Ellipse
 * 
 */

 
 public class Arc extends AbstractShape {
	public float x,y,width,height;  // rx and ry can be derived
	public float start,length;
	
	/**
	 * Overridden so visitors receive the Arc type instead of the base no-op.
	 */
	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Arc is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
