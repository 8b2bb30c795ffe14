/*
 * Reads an actor number and its state byte from an HS485 reply, at index 7, or 11 when the control
 * byte flags a sender address.
 */
package velsato.ise.framework.comm.hs485.responses;

import velsato.ise.framework.comm.hs485.HS485ControlByte;

public class HS485_ActorState {
    public int actor;
    public byte state;

    public HS485_ActorState(byte[] buffer) {
        HS485ControlByte controlByte = new HS485ControlByte(buffer[5]);

        int offset = (controlByte.hasSenderAddress) ? 11 : 7;

        actor = buffer[offset];
        state = buffer[offset + 1];
    }
}
