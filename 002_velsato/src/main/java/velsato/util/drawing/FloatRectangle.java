package velsato.util.drawing;

/**
 * A FloatRectangle is defined by its float-based position and dimension.
 */
public class FloatRectangle {

	/**
	 * Public and mutable; width and height are taken as extending right and down from x, y.
	 */
	public float x; //position
	public float y;

	public float width; //dimension
	public float height;

	public FloatRectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Gets whether two FloatRectangles intersect in both dimensions
	 * @param rect the FloatRectangle to check for intersection
	 * @return true if it intersects, else false
	 */
	public boolean intersects(FloatRectangle rect) {
		// Edges are inclusive, so rectangles that only touch count: x 0 with width 10 and x 10
		// intersect.
		boolean result;		
		if (this.intersectsX(rect) && this.intersectsY(rect))
			result = true;
		else
			result = false;
		return result;
	}

	/**
	 * True when either rectangle's left edge lies within the other's horizontal span.
	 */
	private boolean intersectsX(FloatRectangle rect) {
		boolean result;
		if  ((this.x <= rect.x) && ((this.x + this.width) >= rect.x))
			result = true;		  
		else if  ((rect.x <= this.x) && ((rect.x + rect.width) >= this.x))
			result = true;
		else 
			result = false;
		return result;
	}

	private boolean intersectsY(FloatRectangle rect) {
		boolean result;
		  if  ((this.y <= rect.y) && ((this.y + this.height) >= rect.y))
			result = true;
		  else if  ((rect.y <= this.y) && ((rect.y + rect.height) >= this.y))
			result = true;
		  else 
			result = false;
		  return result;
	}
}
