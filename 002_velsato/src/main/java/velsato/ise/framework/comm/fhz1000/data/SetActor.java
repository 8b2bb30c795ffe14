/*
 * Builds and parses the TYPE_COMMAND_04 payload that sets an actor: a fixed three-byte header, a
 * 16-bit house ID, an address, a command and, when the command has both 0x30 bits set, one extra
 * byte. parse checks type, length and header, then rebuilds the payload through the constructor.
 */
package velsato.ise.framework.comm.fhz1000.data;

/**
 * data format: header, house ID (MSB, LSB), address, command,
 * extra byte (only for commands with bits 0x30 set)
 */
public class SetActor extends AbstractFHZ1000Data {

	private static final byte[] HEADER_BYTES = { (byte) 0x02, (byte) 0x01,
			(byte) 0x01, };

	public SetActor(int p_houseID, byte p_address, byte p_command, byte p_extraByte) {
		super(TYPE_COMMAND_04);
		final int l_header_length = HEADER_BYTES.length;
		// Both bits are needed: command 0x31 gives 3+3+2 = 8 bytes, 0x11 gives 7.
		final boolean l_useExtraByte = (p_command & 0x30) == 0x30;
		m_data = new byte[l_header_length + 3 + (l_useExtraByte ? 2 : 1)];
		System.arraycopy(HEADER_BYTES, 0, m_data, 0, l_header_length);
		// High byte first; house ID bits above 16 are dropped.
		m_data[l_header_length + 0] = (byte) (p_houseID >> 8);
		m_data[l_header_length + 1] = (byte) (p_houseID & 0xFF);
		m_data[l_header_length + 2] = p_address;
		m_data[l_header_length + 3] = p_command;
		if (l_useExtraByte) {
			m_data[l_header_length + 4] = p_extraByte;
		}
	}

	public static SetActor parse(byte p_type, byte[] p_data) {
		if (p_type != TYPE_COMMAND_04) {
			return null;
		}
		final int l_header_length = HEADER_BYTES.length;
		if (p_data.length != l_header_length + 4 && p_data.length != l_header_length + 5) {
			return null;
		}
		for (int i = 0; i < l_header_length; i++) {
			if (p_data[i] != HEADER_BYTES[i]) {
				return null;
			}
		}
		// Masking with 0xFF stops sign extension, so bytes 0x80,0x01 give 32769.
		int l_houseID = ((((int)p_data[l_header_length])&0xFF) << 8) | (((int)p_data[l_header_length + 1])&0xFF);
		byte l_address = p_data[l_header_length + 2];
		byte l_command = p_data[l_header_length + 3];
		byte l_extraByte = 0;
		boolean l_useExtraByte = (l_command & 0x30) == 0x30;
		if (l_useExtraByte) {
			// An 8-byte payload whose command lacks these bits still passes, and its last byte is
			// dropped.
			if (p_data.length != l_header_length + 5) {
				return null;
			}
			l_extraByte = p_data[l_header_length + 4];
		}
		
		// The result gets a freshly built m_data rather than p_data itself.
		return new SetActor(l_houseID, l_address, l_command, l_extraByte);
	}

}
