/*
 * Builds and parses a type-0x04 actor frame: a four-byte fixed header, a two-byte house ID, an
 * address, a zero byte, a command and, when the command has both 0x30 bits set, one extra byte.
 * The constructor encodes the fields into m_data. parse decodes them and passes them to the
 * constructor, so a parsed frame is re-encoded rather than kept.
 */
package velsato.ise.framework.comm.fhz1000.data;

/**
 * data format: header, house ID (MSB, LSB), address, 0x00, command,
 * extra byte (only for commands with bits 0x30 set)
 */
public class GetActor extends AbstractFHZ1000Data {

	private static final byte[] HEADER_BYTES = { (byte) 0x01, (byte) 0x01,
			(byte) 0xA0, (byte) 0x01, };

	private int houseID;

	private byte address;

	private byte command;
	
	private byte extraByte;

	public GetActor(int p_houseID, byte p_address, byte p_command, byte p_extraByte) {
		super(TYPE_COMMAND_04);
		houseID = p_houseID;
		address = p_address;
		command = p_command;
		extraByte = p_extraByte;
		final int l_header_length = HEADER_BYTES.length;
		// Command 0x38 gives 0x30 and a 10-byte frame; command 0x11 gives 0x10 and a 9-byte frame.
		final boolean l_useExtraByte = (p_command & 0x30) == 0x30;
		m_data = new byte[l_header_length + 4 + (l_useExtraByte ? 2 : 1)];
		System.arraycopy(HEADER_BYTES, 0, m_data, 0, l_header_length);
		m_data[l_header_length + 0] = (byte) (houseID >> 8);
		m_data[l_header_length + 1] = (byte) (houseID & 0xFF);
		m_data[l_header_length + 2] = address;
		m_data[l_header_length + 3] = (byte)0x00;
		m_data[l_header_length + 4] = command;
		if (l_useExtraByte) {
			m_data[l_header_length + 5] = extraByte;
		}
	}

	public static GetActor parse(byte p_type, byte[] p_data) {
		if (p_type != TYPE_COMMAND_04) {
			return null;
		}
		final int l_header_length = HEADER_BYTES.length;
		// Either length passes whatever the command says, and the byte after the address is not
		// compared.
		if (p_data.length != l_header_length + 5 && p_data.length != l_header_length + 6) {
			return null;
		}
		for (int i = 0; i < l_header_length; i++) {
			if (p_data[i] != HEADER_BYTES[i]) {
				return null;
			}
		}
		// The 0xFF mask stops sign extension: bytes 0x12, 0xAB give 0x12AB = 4779, not a negative
		// number.
		int l_houseID = ((((int)p_data[l_header_length])&0xFF) << 8) | (((int)p_data[l_header_length + 1])&0xFF);
		byte l_address = p_data[l_header_length + 2];
		byte l_command = p_data[l_header_length + 4];
		byte l_extraByte = 0;
		boolean l_useExtraByte = (l_command & 0x30) == 0x30;
		if (l_useExtraByte && p_data.length > l_header_length + 5) {
			l_extraByte = p_data[l_header_length + 5];
		}
		
		return new GetActor(l_houseID, l_address, l_command, l_extraByte);
	}

	public int getHouseID() {
		return houseID;
	}

	public byte getAddress() {
		return address;
	}

	public byte getCommand() {
		return command;
	}

	public byte getExtraByte() {
		return extraByte;
	}

}
