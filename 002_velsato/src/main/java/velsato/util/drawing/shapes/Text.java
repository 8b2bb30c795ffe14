package velsato.util.drawing.shapes;

import velsato.util.drawing.AbstractShapeVisitor;

/**
 * A text shape: the string text drawn into the box at x,y with width and height.
 */
public class Text extends AbstractShape {
	public float x,y,width,height;
	public String text;

	public Text() {
		super();
	}

	@Override
    public void accept(AbstractShapeVisitor visitor) {
	 	// Text is a element of AbstractShape
	 	visitor.visit(this);
    }
 }
