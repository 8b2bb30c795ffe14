/*
 * Splits the address fields of a received HS485 frame. The receiver always comes from bytes 1 to
 * 4. The sender comes from bytes 6 to 9, but only when the control byte at index 5 flags a sender
 * address.
 */
package velsato.ise.framework.comm.hs485.responses;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_Addresses {
    public byte[] sender;

    public byte[] receiver;

    public HS485_Addresses(byte[] buffer) {
        receiver = new byte[4];
        System.arraycopy(buffer, 1, receiver, 0, 4);

        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        if (controlByte.hasSenderAddress) {
            sender = new byte[4];
            System.arraycopy(buffer, 6, sender, 0, 4);
        }
    }
    
    /**
     * Valid only for frames that carried a sender address, because sender stays null otherwise;
     * addr must hold at least four bytes.
     */
    public boolean matchSender(byte[] addr) {
        if (sender[0] == addr[0]
            && sender[1] == addr[1]
            && sender[2] == addr[2]
            && sender[3] == addr[3]) {
            return true;
        }
        return false;
    }

    public boolean matchReceiver(byte[] addr) {
        if (receiver[0] == addr[0]
            && receiver[1] == addr[1]
            && receiver[2] == addr[2]
            && receiver[3] == addr[3]) {
            return true;
        }
        return false;
    }
}
