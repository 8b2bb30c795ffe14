package velsato.util.drawing.shapes;

import velsato.util.drawing.AbstractShapeVisitor;

public class Image extends AbstractShape {
	public float x,y,width,height;
	public String href; // filename ... 
	
	public Image() {
		super();
	}
	
	/**
	 * Dispatches to the visitor's Image overload.
	 */
	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Image is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
