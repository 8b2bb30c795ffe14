package velsato.lang;

/**
 * Integer arithmetic of the device API.
 */
public final class Math {

	private Math() {
	}

	/**
	 * Scales a value from the range 0..max to the range 0..range, e.g. a progress of 50 of 200
	 * to 27 of 108 pixels. The product is formed in 64 bits, so it cannot overflow.
	 * @param value the value to scale
	 * @param max the upper end of the value's range, not 0
	 * @param range the upper end of the result's range
	 * @return value * range / max, rounded towards 0
	 */
	public static int scale(int value, int max, int range) {
		return (int) (((long) value * range) / max);
	}
}
