/*
 * Enumerates the four serial data-bit widths, from five to eight bits.
 */
package velsato.ide;

public enum SerialDataBits {
	DATA_BITS_5,
  DATA_BITS_6,
  DATA_BITS_7,
  DATA_BITS_8;

  private SerialDataBits() {}
}
