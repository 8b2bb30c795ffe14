package velsato.editor;

/**
 * Utility to provide comparisons for floats.
 * Two float values are considered equal if their difference
 * is not greater than 0.0001.
 */
final public class FloatUtil {

    /**
     * The tolerance is inclusive. A NaN on either side fails the test and yields -1, so
     * approxEquals is false for NaN.
     */
    private static int compareWithTolerance(float a, float b, float tolerance){
        if (Math.abs(a - b) <= tolerance)
            return 0;
        return a > b ? 1 : -1;
    }

    public static boolean approxEquals(float f1, float f2){
		return equalsWithTolerance(f1, f2, 0.0001f);
	}

    private static boolean equalsWithTolerance(float f1, float f2, float tolerance){
        return compareWithTolerance(f1, f2, tolerance) == 0;
    }

}
