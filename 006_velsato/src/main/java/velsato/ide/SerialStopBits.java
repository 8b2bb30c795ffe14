/*
 * Stop-bit choices for a serial link: one, one and a half, or two.
 */
package velsato.ide;

public enum SerialStopBits {
	STOP_BITS_1, STOP_BITS_1_5, STOP_BITS_2
}
