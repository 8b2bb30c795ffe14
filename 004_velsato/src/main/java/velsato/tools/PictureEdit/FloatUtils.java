package velsato.tools.PictureEdit;

/**
 * The class FloatUtils compares float numbers within a tolerance.
 *
 */
public final class FloatUtils {

  // Methods

  /**
   * Compares the within tolerance of the term: (|x - y| <= tolerance).
   * @param x first value.
   * @param y second value.
   * @param epsilon Tolerance of precision on the float numbers.
   * @return Integer value: 0 equal, 1 greater, -1 lesser.
   */
  private static int compareWithTolerance(final float x, final float y, final float epsilon) {
    final float distance;

    // The bound is inclusive: a difference of exactly epsilon counts as equal. If either value is
    // NaN, both tests fail and -1 is returned.
    if((distance = Math.abs(x - y)) <= epsilon)
      return 0;
    else if(x > y)
        return 1;
    else
      return -1;
  }

  /**
   * Checks whether two float numbers are equal within a tolerance of 0.0001.
   * @param x first value.
   * @param y second value.
   * @return Boolean value: true: approx equal, false: distinct.
   */
  public static boolean approxEqual(float x, float y) {
    // The tolerance is absolute. approxEqual(1.0f, 1.00005f) is true and approxEqual(1.0f, 1.001f)
    // is false. Above about 1024 the float step exceeds 0.0001, so only identical values match.
    return isWithinTolerance(x, y, 0.0001f);
  }

  /**
   * Checks if the almost equal approximation x = y is within the given precision.
   * @param x first value.
   * @param y second value.
   * @param epsilon Desired float number precision.
   * @return Boolean: true: within tolerance, false: not within tolerance.
   */
  private static boolean isWithinTolerance(float x, float y, float epsilon) { 
    if(compareWithTolerance(x, y, epsilon) == 0)
      return true;
    else
      return false;
  }
}
