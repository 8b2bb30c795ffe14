/*
 * Stand-in for the FTDI D2XX Java API (package com.ftdichip.ftd2xx), which no registry serves.
 * The "devices" are the host's serial ports named in the system property ftd2xx.ports (see
 * Service), opened through gnu.io (com.neuronrobotics:nrjavaserial). Only the members the project calls are here.
 */
package com.ftdichip.ftd2xx;

public enum BitBangMode {
	RESET, ASYNCHRONOUS, MPSSE, SYNCHRONOUS, MCU_HOST_BUS_EMULATION, FAST_OPTO_ISOLATED_SERIAL, CBUS_BIT_BANG
}
