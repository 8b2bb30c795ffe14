/*
 * Holds a shared BigInteger constant for one, built once during class initialization.
 */
package velsato.editor;

import java.math.BigInteger;

public final class BigIntegerConstants {
	/**
	 * <code>BigInteger</code> constant 1.
	 */
	public final static BigInteger ONE;

	static {
		BigInteger.valueOf(0L);
		ONE = BigInteger.valueOf(1L);
		BigInteger.valueOf(2L);
	}
}
