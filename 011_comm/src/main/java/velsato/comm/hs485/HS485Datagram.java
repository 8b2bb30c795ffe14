/*
 * Lays out and reads an HS485 frame held in a DatagramBuffer: a type byte, a four-byte receiver
 * address, a control byte, a four-byte sender address when control bit B is set, a length byte,
 * the user data and two checksum bytes. One constructor wraps an existing buffer, and the other
 * builds a standard frame with B set and a zero sender address. Every getter after getType throws
 * Error unless the type byte is TYPE_STANDARD, and getOffsetLength uses bit B to find where the
 * length byte and data sit.
 */
package velsato.comm.hs485;

import velsato.comm.nio.AbstractBuffer;
import velsato.comm.nio.DatagramBuffer;

public class HS485Datagram {
    public static final byte TYPE_STANDARD  = (byte)0xFD;
    public static final byte TYPE_DISCOVERY = (byte)0xFE;
    
    public static final byte FLAG_Y         = (byte)0x80;
    
    /**
     * R is a two-bit field in bits 6 and 5: control 0x6A gives (0x6A & 0x60) >> 5 = 3.
     */
    public static final byte FLAGS_R_MASK   = (byte)0x60;
    public static final byte FLAGS_R_SHIFT  = (byte)0x05;
    
    public static final byte FLAG_F         = (byte)0x10;
    public static final byte FLAG_B         = (byte)0x08;
    
    /**
     * S is a two-bit field in bits 2 and 1: control 0x6A gives (0x6A & 0x06) >> 1 = 1.
     */
    public static final byte FLAGS_S_MASK   = (byte)0x06;
    public static final byte FLAGS_S_SHIFT  = (byte)0x01;
    
    public static final byte FLAG_0         = (byte)0x01;
    
    public static final int OFFSET_TYPE             = 0;
    
    public static final int OFFSET_ADDRESS_RECEIVER = 1;
    
    /**
     * The length byte has no fixed offset because it depends on bit B; see getOffsetLength.
     */
    public static final int OFFSET_CONTROL          = 5;
    
    public static final int OFFSET_ADDRESS_SENDER   = 6;
    
    public static final byte CMD_STATE_GET = 83;
    public static final byte CMD_STATE_SET = 115;
        
    /**
     * Internal Datagram Buffer
     */
    public final DatagramBuffer datagram;
    
    /**
     * The buffer is stored as given and its contents are not checked; the getters read it by
     * absolute offset.
     */
    public HS485Datagram(final DatagramBuffer datagram) {
        if(null == datagram) {
            throw new NullPointerException();
        }
        
        this.datagram = datagram;
    }
    
    public HS485Datagram(final byte[] receiverAddress, final byte[] bytes, final int off, final int len) {
        if(len < 0 || len > 64) {
            throw new IllegalArgumentException("invalid len value");
        }
        
        if(null == receiverAddress) {
            throw new NullPointerException();
        }
        
        if(4 != receiverAddress.length) {
            throw new IllegalArgumentException("receiver address length must be 4 bytes");
        }
        
        // Capacity counts 11 header bytes (type, receiver, control, sender, length), then the
        // data, then 2 checksum bytes, so len 3 gives 16.
        this.datagram = new DatagramBuffer(11 + len + 2, AbstractBuffer.ENCODING_BIG_ENDIAN);
        
        // Type (1 byte)
        this.datagram.put(HS485Datagram.TYPE_STANDARD);
        
        // Receiver Address (4 bytes)
        this.datagram.put(receiverAddress, 0, 4);
        
        // Control (1 byte)
        // Y=0, R2=0, R1=0, F=0, B=1, S1=0, S0=0, 0=0
        this.datagram.put(HS485Datagram.FLAG_B);
        
        // Sender Address (4 byte)
        this.datagram.putInt(0);
        
        // Attention! Length Byte and Dat Bytes (n bytes)
        if(null != bytes) {        
            // With null bytes the length byte is 0 and nothing is copied, though len bytes were
            // still counted into the capacity.
            this.datagram.put((byte)len);
            this.datagram.put(bytes, off, len);
        }
        else {
            this.datagram.put((byte)0);
        }
        
        // Checksum (2 bytes)
        this.datagram.putShort((short)0);
    }
    
    public final byte getType() {
        return this.datagram.get(HS485Datagram.OFFSET_TYPE);
    }
    
    public final byte[] getReceiverAddress() {
        switch (getType()) {
        case TYPE_STANDARD:
            final byte[] recAddr = new byte[4];
            this.datagram.get(HS485Datagram.OFFSET_ADDRESS_RECEIVER, recAddr, 0, 4);
            return recAddr;
        default:
            throw new Error();
        }
    }
    
    public final byte getControl() {
        switch (getType()) {
        case TYPE_STANDARD:
            return this.datagram.get(HS485Datagram.OFFSET_CONTROL);
        default:
            throw new Error();
        }
    }
    
    public final byte[] getSenderAddress() {
        switch (getType()) {
        case TYPE_STANDARD:
            final byte ctrl = this.datagram.get(HS485Datagram.OFFSET_CONTROL);
            // The sender address is present only when bit B is set; otherwise null is returned.
            if(0 != (ctrl & FLAG_B)) {
                final byte[] senAddr = new byte[4];
                this.datagram.get(HS485Datagram.OFFSET_ADDRESS_SENDER, senAddr, 0, 4);
                return senAddr;
            }
            return null;
        default:
            throw new Error();
        }
    }
    
    public final int getOffsetLength() {
        switch (getType()) {
        case TYPE_STANDARD:
            final byte ctrl = this.datagram.get(HS485Datagram.OFFSET_CONTROL);
            if(0 != (ctrl & FLAG_B)) {
                // With B set the length byte is at 10 and the data start at 11; with B clear they
                // are at 6 and 7.
                return HS485Datagram.OFFSET_ADDRESS_SENDER + 4;
            }
            return HS485Datagram.OFFSET_ADDRESS_SENDER;
        default:
            throw new Error();
        }
    }
    
    public final int getLength() {
        // Masked to 0..255, so a length byte of 0x80 reads as 128, not -128.
        return 0xFF & this.datagram.get(getOffsetLength());
    }
    
    public final int getOffsetUDat() {
        return getOffsetLength() + 1;
    }
    
}
