/*
 * Copies the payload of an HS485 frame into message, using the length byte at index 6, or at index
 * 10 after a sender address.
 */
package velsato.ise.framework.comm.hs485.responses;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_UserData {
    public byte[] message;

    public HS485_UserData(byte[] buffer) {
        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        final int offset = (controlByte.hasSenderAddress) ? 10 : 6;

        // Length is the length byte minus 2, limited to the bytes present and never below 0; for
        // example, a length byte of 5 with 10 bytes left gives 3.
        final int len = (buffer.length > offset)
                        ? Math.max(0, Math.min((buffer[offset] & 0xFF) - 2,
                                               buffer.length - offset - 1))
                        : 0;
        
        message = new byte[len];

        System.arraycopy(buffer, offset + 1, message, 0, len);
    }
}
