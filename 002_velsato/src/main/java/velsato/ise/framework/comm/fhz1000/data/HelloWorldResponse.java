/*
 * Represents the fixed nine-byte type-0xC9 response. parse returns an instance only on a
 * byte-for-byte match with the same type and length. All instances hand out the same static array
 * from getData.
 */
package velsato.ise.framework.comm.fhz1000.data;

public class HelloWorldResponse extends AbstractFHZ1000Data {

	private static final byte[] RESPONSE_DATA = { 0x01, 0x02, 0x1f, 0x02, 0x78, 0x07, 0x1c, 0x22, (byte) 0x80 };

	public HelloWorldResponse() {
		super(TYPE_COMMAND_C9);
        m_data = RESPONSE_DATA;
	}

	public static HelloWorldResponse parse(byte p_type, byte[] p_data) {
		if (p_type != TYPE_COMMAND_C9) {
			return null;
		}
		if (p_data.length != RESPONSE_DATA.length) {
			return null;
		}
		for (int i = 0; i < p_data.length; i++) {
			if (p_data[i] != RESPONSE_DATA[i]) {
				return null;
			}
		}
		return new HelloWorldResponse();
	}
}
