package velsato.editor;

/**
 * Stop-bit counts for a serial frame: one, one and a half, or two.
 */
public enum SerialStopBits
{
	STOP_BITS_1, STOP_BITS_1_5, STOP_BITS_2
}
