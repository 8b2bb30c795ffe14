package velsato.util.drawing.shapes;

import velsato.util.drawing.AbstractShapeVisitor;

/**
 * 
 * if rx==ry then it's a Circle (cx and cy being the circle's center while rx is the radius)
 * 
 */
 
 
public class Ellipse extends AbstractShape {
	public float cx,cy,rx,ry;

	public Ellipse() {
		super();
	}

	/**
	 * Exact float equality: radii that differ only by rounding, such as 5.0 and 5.001, don't count
	 * as a circle.
	 */
	public boolean isCircle() {
		if (rx == ry)
			return true;
		return false;
	}
	
	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Ellipse is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
