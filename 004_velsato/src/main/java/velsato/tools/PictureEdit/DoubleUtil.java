/*
 * Tests whether two doubles are equal within a fixed absolute tolerance of 1e-7. compareWithin
 * returns 0 inside the tolerance and otherwise 1 or -1 by order, and isWithin turns that into a
 * boolean.
 */
package velsato.tools.PictureEdit;

/**
 * Compares double values within a tolerance. */
public final class DoubleUtil
{
  private static int compareWithin(double d1, double d2, double epsilon)
  {
    double diff;

    // The tolerance is absolute, not relative: 1.00000005 and 1.0 differ by 5e-8, so they count as
    // equal.
    diff = Math.abs(d1 - d2);
    if (diff <= epsilon)
    {
      return 0;
    }
    if (d1 > d2)
    {
      return 1;
    }
    return -1;
  }
  public static boolean almostEqual(double d1, double d2)
  {
    return isWithin(d1, d2, .0000001d);
  }
  private static boolean isWithin(double d1, double d2, double epsilon)
  {
    return (compareWithin(d1, d2, epsilon) == 0);
  }
}
