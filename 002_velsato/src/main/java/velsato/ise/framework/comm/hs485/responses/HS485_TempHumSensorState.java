/*
 * Decodes temperature and humidity from an HS485 sensor reply, placed after the optional sender
 * address.
 */
package velsato.ise.framework.comm.hs485.responses;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_TempHumSensorState {

    public double temperature;
    public int humidity;

    public HS485_TempHumSensorState(byte[] buffer) {
        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        int offset = (controlByte.hasSenderAddress) ? 11 : 7;

        if (buffer.length > offset + 3) {

            // Temperature is an unsigned big-endian count of tenths: bytes 0x00 0xEB give 235 /
            // 10.0 = 23.5; humidity is the third byte, signed; a short frame leaves both at 0.
            temperature = ((buffer[offset] & 0xFF) * 256
                           + (buffer[offset + 1] & 0xFF)) / 10.0;
            humidity = buffer[offset + 2];
        }
    }
}
