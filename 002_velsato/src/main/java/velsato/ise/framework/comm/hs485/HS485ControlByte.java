package velsato.ise.framework.comm.hs485;

/**
 * Wrapper fuer das HS 4/85-Kontrollbyte
 */
public class HS485ControlByte {
    /** <code>type</code>-Wert fuer reguläres Nachrichtenbyte */
    public static final int TYPE_MESSAGE = 0;

    /** <code>type</code>-Wert fuer Ack-Byte */
    public static final int TYPE_ACK = 1;

    /** <code>type</code>-Wert für Discovery-Request-Byte */
    public static final int TYPE_DISCOVERY = 3;


    /** Typ: Nachrichtenbyte, Ack-Byte, Discovery-Request-Byte */
    public int type;

    /** Bedeutung abhaengig von type */
    public boolean isSynchronized;

    /** Bedeutung abhaengig von type */
    public boolean isFinalMessage;

    /** Bedeutung abhaengig von type */
    public boolean hasSenderAddress;

    /** Bedeutung abhaengig von type */
    public int receiveSequence;

    /** Bedeutung abhaengig von type */
    public int sendSequence;

    /** Bedeutung abhaengig von type */
    public int discoveryMask;

    /**
     * Konstruktor von HS485ControlByte
     *
     * @param type bestimmt die Bedeutung der folgenden Parameter
     * @param isSynchronized bitte lesen Sie in der Spezifikation nach
     * @param isFinalMessage bitte lesen Sie in der Spezifikation nach
     * @param hasSenderAddress bitte lesen Sie in der Spezifikation nach
     * @param receiveSequence bitte lesen Sie in der Spezifikation nach
     * @param sendSequence bitte lesen Sie in der Spezifikation nach
     * @param discoveryMask bitte lesen Sie in der Spezifikation nach
     */
    public HS485ControlByte(int type, boolean isSynchronized, boolean isFinalMessage,
                            boolean hasSenderAddress, int receiveSequence, int sendSequence, int discoveryMask) {
        this.type = type;

        this.isSynchronized = isSynchronized;
        this.isFinalMessage = isFinalMessage;
        this.hasSenderAddress = hasSenderAddress;

        this.receiveSequence = receiveSequence;
        this.sendSequence = sendSequence;

        this.discoveryMask = discoveryMask;
    }

    /**
     * Konstruktor von HS485ControlByte
     *
     * @param b das zu parsende ControlByte
     */
    public HS485ControlByte(byte b) {
        // The low two bits select the type: 11 is discovery, x1 is ack, x0 is message. The
        // discovery test must come first because ack also has bit 0 set.
        if ((b & 0x03) == 0x03) {
            // Bits 3 to 7 hold the mask, 0 to 31. The & happens after promotion to int, so the
            // byte's sign is dropped: 0xFB gives 0xF8 >> 3 = 31.
            this.discoveryMask = (b & 0xF8) >> 3;

            this.isFinalMessage = true;

            this.isSynchronized = false;
            this.hasSenderAddress = false;

            this.receiveSequence = 0;
            this.sendSequence = 0;

            this.type = TYPE_DISCOVERY;
            return;
        }

        // For ack, bit 3 is the sender flag and bits 5-6 are the receive sequence. Bits 1, 4 and 7
        // are ignored, and an ack is always reported as final.
        if ((b & 0x01) == 0x01) {
            this.discoveryMask = 0;

            this.sendSequence = 0;

            this.hasSenderAddress = ((b & 0x08) == 0x08);
            this.isFinalMessage = true;
            this.receiveSequence = (b & 0x60) >> 5;
            this.isSynchronized = false;

            this.type = TYPE_ACK;
        } else {
            this.discoveryMask = 0;

            // Message layout: bits 1-2 send sequence (0-3), bit 3 sender, bit 4 final, bits 5-6
            // receive sequence, bit 7 synchronized.
            this.sendSequence = (b & 0x06) >> 1;
            this.hasSenderAddress = ((b & 0x08) == 0x08);
            this.isFinalMessage = ((b & 0x10) == 0x10);
            this.receiveSequence = (b & 0x60) >> 5;
            this.isSynchronized = ((b & 0x80) == 0x80);
            this.type = TYPE_MESSAGE;
        }
    }

    /**
     * Liefert Byte-Darstellung des ControlBytes.
     *
     * @return Byte-Darstellung des ControlBytes
     */
    public byte getByte() {
        // The type value doubles as the low bits: 0, 1 or 3. The fields are ORed in without
        // masking, so sequences must stay in 0-3 and the mask in 0-31, or they spill into the
        // neighbouring bits.
        byte b = (byte) this.type;

        switch (this.type) {
            case TYPE_MESSAGE: {
                b |= (this.sendSequence << 1);
                b |= ((this.hasSenderAddress) ? 1 : 0) << 3;
                b |= ((this.isFinalMessage) ? 1 : 0) << 4;
                b |= (this.receiveSequence << 5);
                // The compound |= narrows back to byte, so a set bit 7 yields a negative byte
                // value.
                b |= ((this.isSynchronized) ? 1 : 0) << 7;
                break;
            }
            case TYPE_ACK: {
                b |= ((this.hasSenderAddress) ? 1 : 0) << 3;
                // Bit 4 is always set for ack. The parser ignores it and reports final anyway.
                b |= 0x10;
                b |= (this.receiveSequence << 5);
                break;
            }
            case TYPE_DISCOVERY: {
                b |= this.discoveryMask << 3;
                break;
            }
            // For an unknown type, only the type value itself is returned.
            default: {
                ;
            }
        }

        return b;
    }

    /**
     * Liefert String-Darstellung des Control-Bytes.
     * @return String-Darstellung des Control-Bytes
     */
    @Override
    public String toString() {
        String s = "type=";

        switch (this.type) {
            case TYPE_MESSAGE: {
                s += "message";
                break;
            }
            case TYPE_ACK: {
                s += "ack";
                break;
            }
            case TYPE_DISCOVERY: {
                s += "discovery";
                break;
            }
            default: {
                ;
            }
        }

        s += ", synch=" + ((this.isSynchronized) ? "on" : "off");
        s += ", final=" + ((this.isFinalMessage) ? "on" : "off");
        s += ", sender=" + ((this.hasSenderAddress) ? "on" : "off");
        s += ", r-sequence=" + this.receiveSequence;
        s += ", s-sequence=" + this.sendSequence;

        // Prints the mask as five bits, most significant first. For example, mask 5 gives "00101".
        s += ", discoverymask=" +
             (((this.discoveryMask & 0x10) == 0x10) ? "1" : "0") +
             (((this.discoveryMask & 0x08) == 0x08) ? "1" : "0") +
             (((this.discoveryMask & 0x04) == 0x04) ? "1" : "0") +
             (((this.discoveryMask & 0x02) == 0x02) ? "1" : "0") +
             (((this.discoveryMask & 0x01) == 0x01) ? "1" : "0");

        return s;
    }
}
