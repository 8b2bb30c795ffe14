package velsato.ide;

/**
 * Enumeration for configuration of parity bits handling in the serial port.
 */
public enum SerialParity
{
	/** A parity bit set to 0 if the number of 1 bits in the data word is even, otherwise the parity bit is set to 1. */
	EVEN,
    /** The parity bit is set to 1. */
	MARK,
    /** The parity is switched off. */
	NONE,
    /** A parity bit set to 0 if the number of 1 bits in the data word is odd, otherwise the parity bit is set to 1.  */
	ODD,
    /** The parity bit is set to 0. */
	SPACE
}
