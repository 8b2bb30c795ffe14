/*
 * Four constants for serial data bits per frame, from five to eight.
 */
package velsato.editor;

public enum SerialDataBits {

	DATA_BITS_5, DATA_BITS_6 , DATA_BITS_7 , DATA_BITS_8;

	private SerialDataBits() {

	}
}
