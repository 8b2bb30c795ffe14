package velsato.editor;

/** Implements utility methods for processing on double values.
  */

public final class DoubleUtils {

	/** Compare two double values using a given tolerance value.
	  */
	private static int tolerantCompare(double x, double y, double tolerance) {
	  double diff;
	  // The tolerance is inclusive. If either value is NaN the test fails and x > y is false, so
	  // the result is -1.
	  if ((diff = Math.abs(x-y)) <= tolerance) {
		return 0;
	  } else {
		if (x > y) {
		  return 1;
		} else {
		  return -1;
		}
	  }
	}

	/** Approximative comparison of two double values using a
	  * fixed tolerance value.
	  */
	public static boolean approxEquals (double x, double y) {
	  // The tolerance is absolute, so 1.0 and 1.00000005 count as equal at any magnitude.
	  return tolerantEquals(x, y, 0.0000001);
	}

	/** Compare two double values using a given tolerance value.
	  */
	private static boolean tolerantEquals(double x, double y, double tolerance) {
	  if (tolerantCompare(x, y, tolerance) == 0)
		return true;
	  else
		return false;
	}
}
