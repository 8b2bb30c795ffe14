/*
 * Creates the shared BigInteger constant ONE once, in the static initializer.
 */
package velsato.tools.PictureEdit;

import java.math.BigInteger;

public final class BigIntegers
{
  public static final BigInteger ONE;

  static
  {
    BigInteger.valueOf(0L);
    ONE = BigInteger.valueOf(1L);
    BigInteger.valueOf(2L);
  }
}
