package velsato.ise.framework.comm.fhz1000.data;

/**
 * contains the data for the "device reset" command
 * 
 * data format: 0xC9 0x01 0x96
 */
public class DeviceReset extends AbstractFHZ1000Data {

	private static final byte[] RESET_DATA = { TYPE_COMMAND_C9, 0x01, (byte)0x96 };

	public DeviceReset() {
		super(TYPE_COMMAND_04);
		// All instances share this array, so the bytes returned by getData must not be modified.
		m_data = RESET_DATA;
	}

	public static DeviceReset parse(byte p_type, byte[] p_data) {
		if (p_type != TYPE_COMMAND_04) {
			return null;
		}
		// Only an exact match of the three reset bytes is accepted.
		if (p_data.length != RESET_DATA.length) {
			return null;
		}
		for (int i = 0; i < p_data.length; i++) {
			if (p_data[i] != RESET_DATA[i]) {
				return null;
			}
		}
		return new DeviceReset();
	}
}
