/*
 * Decodes a 32-bit luminance value from an HS485 sensor reply, placed after the optional sender
 * address.
 */
package velsato.ise.framework.comm.hs485.responses;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_LightSensorState {
    public int luminance;

    public HS485_LightSensorState(byte[] buffer) {
        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        int offset = (controlByte.hasSenderAddress) ? 11 : 7;

        if (buffer.length > offset + 3) {
            // Big-endian assembly: bytes 01 02 03 04 give 0x01020304 = 16909060; a frame too short
            // for four bytes leaves luminance at 0.
            luminance = ((buffer[offset] & 0xFF) << 24)
                        + ((buffer[offset + 1] & 0xFF) << 16)
                        + ((buffer[offset + 2] & 0xFF) << 8)
                        + ((buffer[offset + 3] & 0xFF));
        }
    }
}
