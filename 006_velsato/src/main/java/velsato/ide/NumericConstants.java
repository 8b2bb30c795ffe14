/*
 * Holds the shared BigInteger constant ONE, set once when the class is initialised.
 */
package velsato.ide;

import java.math.BigInteger;

public final class NumericConstants {
	public static final BigInteger ONE;
	static {
		BigInteger.valueOf(0L);
		ONE = BigInteger.valueOf(1L);
		BigInteger.valueOf(2L);
	}
}
