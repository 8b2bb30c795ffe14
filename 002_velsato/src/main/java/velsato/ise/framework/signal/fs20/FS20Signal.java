/*
 * Holds the fields of an FS20 telegram (type, house id, address, command and extra byte) and
 * copies them to and from the inherited m_map under the keys "type", "houseid", "address",
 * "command" and "extrabyte". It produces no waveform, so duration and both getVoltage overloads
 * return zero. getInfo turns the fields into SignalInfo rows, showing the byte fields as hex, and
 * createNewData supplies a blank instance for fromSoap to fill.
 */
package velsato.ise.framework.signal.fs20;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

/**
 * Signal describing an FS20 telegram (type, house id, address, command and extra byte).
 */
public class FS20Signal extends AbstractCommunicationSignal{
	
    /**
     * Type value for setting an actor.
     */
    public static final int TYPE_SET_ACTOR = 0x00;

    /**
     * Type value for querying an actor.
     */
    public static final int TYPE_GET_ACTOR = 0x01;
   
    /**
     * No range check is made, so any int set here is stored and serialized as is.
     */
    private int type;
    private int houseID;
    private byte address;
    private byte command;
    private byte extraByte;

	
	/**
	 * Leaves every field zero until fromSoap or the setters fill it.
	 */
	public FS20Signal() {
	}

	public FS20Signal(int type, int houseID, byte address, byte command,
			byte extraByte) {
		this.type = type;
		this.houseID = houseID;
		this.address = address;
		this.command = command;
		this.extraByte = extraByte;
	}
	
	public void processAttachments() {
	}


	public long duration() {
		return 0;
	}

	public float getVoltage() {
		return 0.0f;
	}

	public float getVoltage(long timestamp) {
		return 0.0f;
	}
	/**
	 * Load data from soap map.
	 */
	public void fromSoap() {
		// Reads each key under the same name and type that toSoap writes, so renaming a key in
		// only one of the two methods breaks the round trip.
		type = m_map.getInt("type");
		houseID = m_map.getInt("houseid");
		address = m_map.getByte("address");
		command = m_map.getByte("command");
		extraByte = m_map.getByte("extrabyte");
	}
	
	public List getInfo() {
		List v = new ArrayList();
		v.add(new SignalInfo("type", "" + type));
		v.add(new SignalInfo("houseid", "" + houseID));
		v.add(new SignalInfo("address", formatByteArrayX(new byte[]{address})));
		v.add(new SignalInfo("command", formatByteArrayX(new byte[]{command})));
		v.add(new SignalInfo("extrabyte", formatByteArrayX(new byte[]{extraByte})));
		return v;
	}
	
	/**
	 * Writes each byte as two lowercase hex digits with no prefix or separator. Formatter prints a
	 * negative byte as unsigned, so (byte)0xF0 gives "f0". A null array yields "<null>" and an
	 * empty one yields "".
	 */
	public String formatByteArray(byte[] data) {
		if(data == null) return "<null>";
		StringBuilder sb = new StringBuilder();
		Formatter fo = new Formatter(sb);
		for(int i=0; i<data.length; i++){
			fo.format("%02x",data[i]);
		}
		return sb.toString();
	}

	/**
	 * Uses the same per-byte formatting but adds a "0x" prefix and dots between bytes, so {0x12,
	 * 0x0A} gives "0x12.0a" and an empty array gives "0x".
	 */
	public String formatByteArrayX(byte[] data) {
		if(data == null) return "<null>";
		StringBuilder sb = new StringBuilder();
		Formatter fo = new Formatter(sb);
		fo.format("0x");
		for(int i=0; i<data.length; i++){
			if(i!=0) sb.append('.');
			fo.format("%02x",data[i]);
		}
		return  sb.toString();
	}
	
	public String getName() {
		return "FS20 Signal";
	}

	public void toSoap() {
		m_map.put("type", type);
		m_map.put("houseid", houseID);
		m_map.put("address", address);
		m_map.put("command", command);
		m_map.put("extrabyte", extraByte);
	}

	public SoapData createNewData() {
		return new FS20Signal();
	}

	public String getTypeName() {
		return "FS20Signal";
	}
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	public int getHouseID() {
		return houseID;
	}
	public void setHouseID(int houseID) {
		this.houseID = houseID;
	}

	public byte getAddress() {
		return address;
	}

	public void setAddress(byte address) {
		this.address = address;
	}

	public byte getCommand() {
		return command;
	}

	public void setCommand(byte command) {
		this.command = command;
	}

	public byte getExtraByte() {
		return extraByte;
	}

	public void setExtraByte(byte extraByte) {
		this.extraByte = extraByte;
	}

}
