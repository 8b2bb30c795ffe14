package velsato.tools.PictureEdit;

/**
 * Represents a 2-dimensional point that is associated
 * with an x and y coordinate. Both coordinates are floating
 * point numbers.
 */
public final class FloatPoint {

	/**
	 * The x and y coordinate.
	 */
	public float x;
	public float y;
	
	public FloatPoint(float x, float y){
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Checks the equality of two points.
	 */
	public final boolean approxEquals(FloatPoint point){
		// Each coordinate is compared on its own with FloatUtils.approxEqual. point must not be
		// null.
		return FloatUtils.approxEqual(x,point.x) && FloatUtils.approxEqual(y, point.y);
	}
	
	@Override
	public final String toString(){
		return "" + x + ", " + y;
	}
}
