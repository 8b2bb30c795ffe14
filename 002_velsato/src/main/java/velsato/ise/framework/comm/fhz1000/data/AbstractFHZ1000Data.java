package velsato.ise.framework.comm.fhz1000.data;

public abstract class AbstractFHZ1000Data {

	public static final byte TYPE_COMMAND_04 = 0x04;
	public static final byte TYPE_COMMAND_C9 = (byte)0xC9;

	public byte m_type;

	public byte[] m_data;

	public AbstractFHZ1000Data(byte p_type) {
		m_type = p_type;
	}

	public byte getType() {
		return m_type;
	}

	public byte[] getData() {
		return m_data;
	}

	/**
	 * converts an FS20 ID written with the digits 1..4 into its numeric value
	 * (2 bits per digit)
	 */
	public static int getFS20ID(String p_id) {
		// Each digit '1'..'4' becomes 0..3, e.g. "1234" gives 0b00011011 = 27; other characters
		// are masked, not rejected, and "" gives 0.
		int l_id = 0;
		for (int i = 0; i < p_id.length(); i++) {
			l_id = l_id << 2;
			l_id += ((int)p_id.charAt(i)-'1') & 0x03;
		}
		return l_id;
	}

}
