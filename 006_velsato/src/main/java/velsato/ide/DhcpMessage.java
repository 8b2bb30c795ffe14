package velsato.ide;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class representing a DHCP message
 */
public final class DhcpMessage {
    public byte             op; // message op code / message type.
                                // 1 = BOOTREQUEST,
                                // 2 = BOOTREPLY

    private byte            htype; // hardware address type,
                                   // see "Assigned Numbers" RFC for details
    private byte            hlen; // hardware address length (e.g. '6' for 802.3
                          // MAC addr)
    private byte            hops; // client sets to zero, may be used by
                           // relay-agents
    private int            xid; // transaction ID, a random number chosen by
                        // client
    private short           secs; // seconds since client started looking
    private short           flags; // flags

    public byte[]           ciaddr = new byte[4]; // client IP address - only if
                                                  // client is BOUND, RENEW or
                                                  // REBINDING
    public byte[]           yiaddr = new byte[4]; // 'your' (client) IP address
    private byte[]          siaddr = new byte[4]; // IP address of next server
                                                  // to use in bootstrap
    private byte[]          giaddr = new byte[4]; // relay agent IP address
    public  byte[]          chaddr = new byte[16]; // client hardware address
                                                   // (see hlen)
    private byte[]          sname = new byte[64]; // optional server host name
    private byte[]          file = new byte[128]; // boot file name

    private RecordMap		options = null; // optional parameters field

  /**
   * Target DHCP server port and address
   */
  public int             serverPort;
  private InetAddress    address;
  public static InetAddress broadcastAddress = null;
  static {
      // Always true inside the static initializer.
      if ( broadcastAddress == null ) {
        try {
          // If the lookup fails, broadcastAddress stays null, and so does the address of every new
          // message.
          broadcastAddress = InetAddress.getByName( "255.255.255.255" );
      } catch ( UnknownHostException e ) {

      }
    }
  }


    /**
     * Initialize the DHCP message without options
     * The target is the broadcast address and port 67
     */

    public DhcpMessage() {
	initOptions();
	address = broadcastAddress;
	serverPort = 67;
    }
    // Copy message
    public DhcpMessage(DhcpMessage org) {
	initOptions();
	address = broadcastAddress;
	serverPort = 67;

	op = org.op;
	htype = org.htype;
	hlen = org.hlen;
	hops = org.hops;
	xid = org.xid;
	secs = org.secs;
	flags = org.flags;
	// The address and name arrays are copied, so writes into one message do not show in the
	// other. Options are parsed into a new map.
	ciaddr = org.ciaddr.clone();
	yiaddr = org.yiaddr.clone();
	siaddr = org.siaddr.clone();
	giaddr = org.giaddr.clone();
	chaddr = org.chaddr.clone();
	sname = org.sname.clone();
	file = org.file.clone();      
	options.parse(org.getOptions());
    }

    private void initOptions() {
        options = new RecordMap();
    }

    /**
     * Big-endian layout: a 236-byte fixed header (4+4+2+2+16+16+64+128) followed by 312 option
     * bytes, 548 bytes in all.
     */
    public final synchronized  byte[] toBytes() {
        ByteArrayOutputStream    baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);

       try {
                dos.writeByte(this.op);
                dos.writeByte(this.htype);
                dos.writeByte(this.hlen);
                dos.writeByte(this.hops);
            dos.writeInt(this.xid);
            dos.writeShort(this.secs);
            dos.writeShort(this.flags);
            dos.write(this.ciaddr, 0, 4);
            dos.write(this.yiaddr, 0, 4);
            dos.write(this.siaddr, 0, 4);
            dos.write(this.giaddr, 0, 4);
            dos.write(this.chaddr, 0, 16);
            dos.write(this.sname, 0, 64);
            dos.write(this.file, 0, 128);
        byte[] options = null;
        if (this.options == null)
            initOptions();
        // options.toBytes() must return at least 312 bytes. Only the first 312 are written.
        dos.write(this.options.toBytes(), 0, 312);
       } catch ( IOException e ) {
        // On failure the error is printed, and whatever was written so far is returned.
        System.err.println(e);
       }

        return baos.toByteArray();
    }

    /**
     * The layout must match toBytes. Input shorter than 548 bytes ends in an
     * IllegalArgumentException, so no partially read message is returned.
     */
    public final synchronized DhcpMessage fromBytes(byte[] data) {
        ByteArrayInputStream    bais = new ByteArrayInputStream(data, 0, data.length);
        DataInputStream dis = new DataInputStream(bais);

       try {
        this.op = dis.readByte();
        this.htype = dis.readByte();
        this.hlen = dis.readByte();
        this.hops = dis.readByte();
            this.xid = dis.readInt();
            this.secs = dis.readShort();
            this.flags = dis.readShort();
            dis.readFully(this.ciaddr, 0, 4);
            dis.readFully(this.yiaddr, 0, 4);
            dis.readFully(this.siaddr, 0, 4);
            dis.readFully(this.giaddr, 0, 4);
            dis.readFully(this.chaddr, 0, 16);
            dis.readFully(this.sname, 0, 64);
            dis.readFully(this.file, 0, 128);

            byte[] options = new byte[312];
            dis.readFully(options, 0, 312);
        if (this.options == null)
            initOptions();
        this.options.parse(options);
       } catch ( IOException e ) {
        throw new IllegalArgumentException("packet buffer too short", e);
       }

        // Returns this message, updated in place.
        return this;
    }
    
    private byte[] getOptions() {
        if (options == null)
            initOptions();
        return options.toBytes();
    }

    public final String getAddressString() {
        return address.getHostAddress();
    }

    public final void setOption(int option, byte[] data) {
    	// The option code is cut to a byte, for example 53 stays 53 but 300 becomes 44.
    	options.putRecord((byte)option, data);
    }
    
    public final byte[] getOption(int option) {
        if (options == null) {
            initOptions();
        }
        return options.getData( (byte)option );
    }

    // Removes the given option.
    public final void setOptionByte(int option) {
        if (options == null)
            initOptions();
        options.removeRecord( (byte)option );
    }

}
