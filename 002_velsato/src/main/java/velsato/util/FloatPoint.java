package velsato.util;

import velsato.editor.FloatUtil;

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
		return FloatUtil.approxEquals(x, point.x) && FloatUtil.approxEquals(y, point.y);
	}

	/**
	 * Points with equal coordinates are equal; so Netlist finds the vertex already at a position.
	 */
	@Override
	public final boolean equals(Object obj){
		if (!(obj instanceof FloatPoint))
			return false;
		FloatPoint point = (FloatPoint) obj;
		return x == point.x && y == point.y;
	}

	@Override
	public final int hashCode(){
		return 31 * Float.floatToIntBits(x + 0f) + Float.floatToIntBits(y + 0f);
	}

	@Override
	public final String toString(){
		return "" + x + ", " + y;
	}
}
