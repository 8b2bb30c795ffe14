/*
 * Reads the major and minor version bytes from an HS485 reply at index 7, or 11 after a sender
 * address; each byte is sign-extended, so 0xFF reads as -1.
 */
package velsato.ise.framework.comm.hs485.responses;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_FirmwareVersion {

    public int major;
    public int minor;

    public HS485_FirmwareVersion(byte[] buffer) {
        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        int offset = (controlByte.hasSenderAddress) ? 11 : 7;

        major = buffer[offset];
        minor = buffer[offset + 1];
    }
}
