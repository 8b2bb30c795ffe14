/*
 * Represents the fixed four-byte type-0xC9 request. parse accepts only that exact sequence. Every
 * instance shares the one static array that getData returns, so writing into it changes every
 * instance.
 */
package velsato.ise.framework.comm.fhz1000.data;

public class HelloWorldRequest extends AbstractFHZ1000Data {

	private static final byte[] REQUEST_DATA = { 0x02, 0x01, 0x1f, 0x60 };

	public HelloWorldRequest() {
		super(TYPE_COMMAND_C9);
        m_data = REQUEST_DATA;
	}

	public static HelloWorldRequest parse(byte p_type, byte[] p_data) {
		if (p_type != TYPE_COMMAND_C9) {
			return null;
		}
		if (p_data.length != REQUEST_DATA.length) {
			return null;
		}
		for (int i = 0; i < p_data.length; i++) {
			if (p_data[i] != REQUEST_DATA[i]) {
				return null;
			}
		}
		return new HelloWorldRequest();
	}
}
