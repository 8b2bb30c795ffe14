package velsato.ide;

/**
 * Helpers for comparing double values within a tolerance.
 */
public final class DoubleUtil {

    /**
     * Compare to double-representations within a given tolerance.
     * 
     * @param a the first value to compare
     * @param b the second value to compare
     * @param tolerance the tolerance to accept
     * @return -1 if lesser then, 0 if in tolerace, otherwise 1 
     */
    private static int compareWithTolerance(double a, double b, double tolerance) {
        // NaN makes every comparison false, so NaN inputs fall through to -1 and never count as
        // equal.
        double diff = Math.abs(a - b);
    
        // Inclusive: a difference exactly equal to the tolerance counts as equal.
        if (diff <= tolerance) {
            return 0;
        } else {
            if (a > b) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Compares two double values to see if they are equal to within
     * a default tolerance of <code>1.0E-7</code>.
     * 
     * @param a The first value to compare.
     * @param b The second value to compare.
     * @return  <code>true</code> when the values are equal within the
     *          given default tolerance, otherwise <code>false</code>.
     * 
     * @see #compareWithTolerance(double, double, double)
     */
    public static boolean approxEquals(double a, double b) {
        // The tolerance is absolute and does not scale with magnitude: 1.0 and 1.00000005 are
        // equal, 1.0 and 1.0000002 are not. Two equal infinities differ by NaN and are not equal.
        return withinTolerance(a, b, 1.0E-7);
    }

    /**
     * Compares two double values to see if they are equal to within
     * a given tolerance. Returns <CODE>true</CODE> if the values
     * are equal. The difference between <CODE>a</CODE> and <CODE>b</CODE>
     * must be less than or equal to <CODE>tolerance</CODE>.
     * 
     * @param a The first value to compare.
     * @param b The second value to compare.
     * @param tolerance The tolerance to accept.
     * @return  <code>true</code> if the values are identical within the given tolerance, otherwise false.
     * @see #compareWithTolerance(double, double, double)
     */
    private static boolean withinTolerance(double a, double b, double tolerance) {
        if (compareWithTolerance(a, b, tolerance) == 0) {
            return true;
        } else {
            return false;
        }
    }
}
