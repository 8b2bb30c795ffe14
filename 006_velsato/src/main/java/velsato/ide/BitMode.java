/*
 * Seven bit modes, from RESET through CBUS_BIT_BANG, as plain constants.
 */
package velsato.ide;

public enum BitMode {

	RESET,
	ASYNCHRONOUS,
	MPSSE,
	SYNCHRONOUS,
	MCU_HOST_BUS_EMULATION,
	FAST_OPTO_ISOLATED_SERIAL,
	CBUS_BIT_BANG;

}
