package velsato.editor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A BOOTP packet.
 */

public final class BootpPacket {
    /**
     * 1 = request, 2 = Reply
     */
    public byte op;

    /**
     * Hardware address type
     */
    private byte htype;

    /**
     * hardware address len
     */
    private byte hlen;

    /** client sets to 0, optionally used by relay agents */
    private byte hops;

    /** transaction id linking request and reply */
    private int xid;

    /** number of seconds elapsed since client started */
    private short secs;

    /** flags */
    private short flags;

    /** client IP address */
    public byte[] ciaddr = new byte[4];

    /** client IP */
    public byte[] yiaddr = new byte[4];

    /** IP address of next server to use in bootstrap */
    private byte[] siaddr = new byte[4];

    /** relay agent */
    private byte[] giaddr = new byte[4];

    /** client Hardware address */
    public byte[] chaddr = new byte[16];

    /** optional server host name (null terminated string) */
    private byte[] sname = new byte[64];

    /** boot file name (null terminated) */
    private byte[] file = new byte[128];

    /** vendor specific information */
    private RecordTable options = null;

    /** server UDP port */
    public int serverPort;

    /** the address to respond to */
    private InetAddress address;

    /** broadcast address */
    public static InetAddress broadcastAddress = null;

    static {
        // The limited broadcast address. If the lookup fails, it stays null, and so does the
        // address of every new packet.
        if (broadcastAddress == null) {
            try {
                broadcastAddress = InetAddress.getByName("255.255.255.255");
            } catch (UnknownHostException e) {
                ;
            }
        }
    }

    /**
     * Constructor.
     */
    public BootpPacket() {
        super();
        initOptions();
        this.address = broadcastAddress;
        // 67 is the well-known BOOTP server port.
        this.serverPort = 67;
    }

    /**
     * Constructor.
     * 
     * @param packet
     */
    public BootpPacket(BootpPacket packet) {
        super();
        initOptions();
        this.address = broadcastAddress;
        this.serverPort = 67;
        this.op = packet.op;
        this.htype = packet.htype;
        this.hlen = packet.hlen;
        this.hops = packet.hops;
        this.xid = packet.xid;
        this.secs = packet.secs;
        this.flags = packet.flags;
        // The address, name and file arrays are copied from the source packet, and the options are
        // re-parsed into a new table, so both packets are independent.
        this.ciaddr = packet.ciaddr.clone();
        this.yiaddr = packet.yiaddr.clone();
        this.siaddr = packet.siaddr.clone();
        this.giaddr = packet.giaddr.clone();
        this.chaddr = packet.chaddr.clone();
        this.sname = packet.sname.clone();
        this.file = packet.file.clone();
        this.options.parseRecords(packet.getOptionBytes());
    }

    /**
     * Inits the options buffer.
     */
    private void initOptions() {
        this.options = new RecordTable();
    }

    /**
     * Creates a byte buffer from this packet.
     * 
     * @return byte buffer
     */
    public synchronized byte[] toBytes() {

        // hold packet bytes
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // data output stream
        DataOutputStream dos = new DataOutputStream(baos);
        // Fixed layout: 12 bytes of header fields, 16 bytes for four addresses, 16 for chaddr, 64
        // for sname and 128 for file, giving 236 bytes, plus 312 option bytes for 548 bytes in
        // all.
        try {
            // write op code
            dos.writeByte(this.op);
            // write hardware type
            dos.writeByte(this.htype);
            // write hardware length
            dos.writeByte(this.hlen);
            // write client hops
            dos.writeByte(this.hops);
            // write session id
            dos.writeInt(this.xid);
            // write number of seconds
            dos.writeShort(this.secs);
            // flags
            dos.writeShort(this.flags);
            // write client IP address
            dos.write(this.ciaddr, 0, 4);
            // write target client IP address
            dos.write(this.yiaddr, 0, 4);
            // write next inet host
            dos.write(this.siaddr, 0, 4);
            // relay agent
            dos.write(this.giaddr, 0, 4);
            // write client Hardware address
            dos.write(this.chaddr, 0, 16);
            // server host name
            dos.write(this.sname, 0, 64);
            // boot file name (null terminated string)
            dos.write(this.file, 0, 128);
            byte[] optionBytes = null;
            if (this.options == null) {
                initOptions();
            }
            optionBytes = this.options.serialize();
            // serialize() must return at least 312 bytes. With a shorter array, write throws
            // IndexOutOfBoundsException, which is not caught here. Any bytes beyond 312 are left
            // out.
            dos.write(optionBytes, 0, 312);
        } catch (IOException ioe) {
            System.err.println(ioe);
        }

        // get byte buffer
        byte[] buffer = baos.toByteArray();
        return buffer;
    }

    /**
     * Populates this packet from a byte buffer.
     * 
     * @param b
     *            packet buffer
     * @return this packet
     */
    public synchronized BootpPacket fromBytes(byte[] b) {

        // Bytes past 548 are ignored. A shorter buffer raises EOFException in readFully, which is
        // rethrown below as IllegalArgumentException, so no partially read packet is returned.
        ByteArrayInputStream bais = new ByteArrayInputStream(b, 0, b.length);

        DataInputStream dis = new DataInputStream(bais);

        try {
            // The byte arrays are filled in place. For a packet built by the copy constructor,
            // this also changes the arrays of the packet it was copied from.
            this.op = dis.readByte();
            // read hardware type
            this.htype = dis.readByte();
            // read hardware length
            this.hlen = dis.readByte();
            // read client hops
            this.hops = dis.readByte();
            // read session id
            this.xid = dis.readInt();
            // read number of seconds
            this.secs = dis.readShort();
            // flags
            this.flags = dis.readShort();
            // read client IP address
            dis.readFully(this.ciaddr, 0, 4);
            // read target client IP address
            dis.readFully(this.yiaddr, 0, 4);
            // read next inet host
            dis.readFully(this.siaddr, 0, 4);
            // relay agent
            dis.readFully(this.giaddr, 0, 4);
            // read client Hardware address
            dis.readFully(this.chaddr, 0, 16);
            // server host name
            dis.readFully(this.sname, 0, 64);
            // boot file name (null terminated string)
            dis.readFully(this.file, 0, 128);
            // option buffer
            byte[] optionPart = new byte[312];
            dis.readFully(optionPart, 0, optionPart.length);
            if (this.options == null) {
                initOptions();
            }
            this.options.parseRecords(optionPart);

        } catch (IOException ioe) {
            throw new IllegalArgumentException("packet buffer too short", ioe);
        }

        return this;
    }

    /**
     * Gets the option bytes.
     * 
     * @return the option bytes
     */
    private byte[] getOptionBytes() {
        byte[] optionBytes = null;
        if (this.options == null) {
            initOptions();
        }
        optionBytes = this.options.serialize();
        return optionBytes;
    }

    /**
     * Gets the address (IP) represented as string.
     * 
     * @return the address (IP) represented as string.
     */
    public String getAddressString() {
        // Throws NullPointerException when the broadcast lookup failed and address is null.
        return this.address.getHostAddress();
    }

    /**
     * Sets an option.
     * 
     * @param type
     *            option type
     * @param data
     *            option data
     */
    public void setOption(int type, byte[] data) {
        // The type is narrowed to a byte, so values above 255 wrap around. For example, 256
        // becomes 0.
        this.options.putRecord((byte) type, data);
    }

    /**
     * Gets an option.
     * 
     * @param type
     *            option type
     * @return option data
     */
    public byte[] getOption(int type) {
        byte[] data = null;
        if (this.options == null) {
            initOptions();
        }
        data = this.options.getRecordData((byte) type);
        return data;
    }

    /**
     * Removes an option.
     * 
     * @param type
     *            option type
     */
    public void removeOption(int type) {
        if (this.options == null) {
            initOptions();
        }
        this.options.removeRecord((byte) type);
    }
}
