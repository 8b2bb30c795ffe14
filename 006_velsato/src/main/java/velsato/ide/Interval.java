package velsato.ide;

/**
 * helper structure for representing an interval
 */
public final class Interval {
	/**
	 * interval start 
	 */
	public int start = -1;
	/**
	 * interval end
	 */
	public int end = Integer.MAX_VALUE;
	
}
