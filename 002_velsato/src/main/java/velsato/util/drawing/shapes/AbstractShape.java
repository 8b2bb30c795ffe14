package velsato.util.drawing.shapes;

import velsato.util.drawing.AbstractShapeVisitor;
import velsato.util.drawing.attributes.Color;

/**
 * contains the minimum fields for every/all shape(s) <br>
 * Group like any shape has these fields (will be used just by the shapes that
 * will be contained in that group)
 * 
 */
public abstract class AbstractShape {
	public String name;
	public Color stroke;
	public int strokeWidth,strokeLinecap;
	public float strokeOpacity;
	public Color fill;
	public float  fillOpacity;

	/**
	 * The base accept does nothing, so a subclass that doesn't override it is silently skipped by
	 * every visitor.
	 */
	public void accept(AbstractShapeVisitor visitor) {
		// default shape, do nothing
	}
}
