package velsato.tools.MelodyEdit;

/**
 * An <tt>Point2F</tt> represents a 2-dimensional float-based point. It holds
 * two fields, called <tt>x</tt> and <tt>y</tt>.<br>
 * All instance fields are public; therefore, the whole class is not
 * thread-safe.
 */
public final class Point2F {

  /**
   * The x-coordinate.
   */
  public float x;

  /**
   * The y-coordinate.
   */
  public float y;

  /* constructors */

  /**
   * Constructor used from outside the class.
   *
   * @param x the x-coordinate
   * @param y the y-coordinate
   */
  public Point2F(float x, float y) {
    this.x = x; this.y = y;
  }

  /**
   * Checks if <tt>this</tt> and <tt>point</tt> are equal in value to each
   * other using <tt>FloatMath.almostEqual()</tt>.
   *
   * @param point the point to compare with
   * @return <tt>true</tt> if both points are equal, <tt>false</tt> otherwise.
   * @see FloatMath#almostEqual(float , float )
   */
  public final boolean isEqualTo(Point2F point) {
    // Coordinates are compared with FloatMath.almostEqual rather than ==, so rounding differences
    // can still count as equal; a null point throws NullPointerException.
    if (FloatMath.almostEqual(x, point.x) &&
        FloatMath.almostEqual(y, point.y)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns a string representation of this <tt>Point2F</tt>
   */
  @Override
  public final String toString() {
    // Plain "x, y" without brackets, e.g. "1.5, 2.0".
    return x + ", " + y;
  }

}
