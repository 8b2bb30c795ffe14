package velsato.tools.MelodyEdit;

/**
 * Float comparison helpers.
 */
public final class FloatMath {

	/**
	 * Checks if two float values are almost equal.
	 * 
	 * @param first first value
	 * @param second second value
	 * @return <code>true</code> iff the given numbers are almost equal
	 */
	public static boolean almostEqual(float first, float second) {
		// The tolerance is absolute, not relative. Example: 1.00005 and 1.0 are equal, but for
		// large magnitudes it means almost exact equality.
		return equalWithin(first, second, 0.0001f);
	}
	/**
	 * Compare two floats within a tolerance.
	 * 
	 * @param f1 value 1
	 * @param f2 value 2
	 * @param epsilon the maximum of error
	 * @return 0 if the values differ by at most epsilon, 1 if f1 is greater,
	 *         -1 otherwise
	 */
	private static int compare(float f1, float f2, float epsilon) {
		float result;
		// If either value is NaN, the test fails and the result is -1, so NaN is never equal to
		// anything.
		if ((result = Math.abs(f1 - f2)) <= epsilon)
			return 0; // "equal"
		else if (f1 > f2)
			return 1;
		else
			return -1;
	}

	/**
	 * Checks if two float values are equal within a given range.
	 * 
	 * @param first first value
	 * @param second second value
	 * @param epsilon maximum error
	 * @return <code>true</code> iff equal, <code>false</code> otherwise
	 */
	private static boolean equalWithin(float first, float second, float epsilon) {
		if (compare(first, second, epsilon) == 0)
			return true;
		else
			return false;
	}
}
