/*
 * Wraps one FHZ1000 data object, a type byte plus payload bytes, and converts it to and from the
 * SOAP map under the keys "type" and "data", to display entries, and to a framed datagram. The
 * default constructor leaves data null, so the data constructor, setData or fromSoap must run
 * before getInfo, toSoap or getDatagramBytes, which all dereference it.
 */
package velsato.ise.framework.signal.fhz1000;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.comm.fhz1000.FHZ1000DataFactory;
import velsato.ise.framework.comm.fhz1000.data.AbstractFHZ1000Data;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

public class FHZ1000Signal extends AbstractCommunicationSignal {
	public static final byte STARTBYTE = (byte) 0x81;

	private AbstractFHZ1000Data data;

	public FHZ1000Signal() {
		super();
	}

	public FHZ1000Signal(AbstractFHZ1000Data data) {
		super();
		this.data = data;
	}

	public void processAttachments() {
	}

	public long duration() {
		return 0;
	}

	public float getVoltage() {
		return 0;
	}

	public float getVoltage(long time) {
		return 0;
	}

	/**
	 * Rebuilds the data object through FHZ1000DataFactory from the stored type byte and payload,
	 * reversing toSoap.
	 */
	public void fromSoap() {
		this.data = FHZ1000DataFactory.createData(m_map.getByte("type"), m_map
				.getBytes("data"));
	}

	public List getInfo() {
		ArrayList ret = new ArrayList();
		ret.add(new SignalInfo("type", formatByteArrayX(new byte[] { data
				.getType() })));

		ret.add(new SignalInfo("data", formatByteArrayX(this.data.getData())));
		return ret;
	}

	/**
	 * Plain hex without prefix or separators: {0x01, 0xab} gives "01ab", where formatByteArrayX
	 * gives "0x01.ab" for the same bytes.
	 */
	public String formatByteArray(byte[] data) {
		if (data == null) {
			return "<null>";
		}

		final StringBuilder ret = new StringBuilder();
		final Formatter formatter = new Formatter(ret);
		for (int i = 0; i < data.length; i++) {
			formatter.format("%02x", data[i]);
		}
		return ret.toString();
	}

	public String formatByteArrayX(byte[] data) {
		if (data == null) {
			return "<null>";
		}
		final StringBuilder ret = new StringBuilder();
		final Formatter formatter = new Formatter(ret);
		formatter.format("0x");
		for (int i = 0; i < data.length; i++) {
			if (i != 0) {
				ret.append('.');
			}
			formatter.format("%02x", data[i]);
		}
		return ret.toString();
	}

	public String getName() {
		return "FHZ1000 Signal";
	}

	public void toSoap() {
		m_map.putByte("type", data.getType());
		m_map.putBytes("data", data.getData());
	}

	public SoapData createNewData() {
		return new FHZ1000Signal();
	}

	public String getTypeName() {
		return "FHZ1000Signal";
	}

	public AbstractFHZ1000Data getData() {
		return data;
	}

	public void setData(AbstractFHZ1000Data data) {
		this.data = data;
	}

	/**
	 * Frame layout is start byte 0x81, length, type, checksum, then the payload, so a 3-byte
	 * payload gives a 7-byte array with ret[1] = 5.
	 */
	public byte[] getDatagramBytes() {
		byte type = data.getType();
		byte[] applData = data.getData();
		byte[] ret = new byte[applData.length + 4];
		ret[0] = STARTBYTE;
		ret[1] = (byte) (applData.length + 2); // appl. data + 2 other bytes
		ret[2] = type;

		// checksum: sum of the application data bytes
		int i = 0;
		for (int j = 0; j < applData.length; j++) {
			byte b = applData[j];
			// Bytes are summed as signed values, but the cast to byte keeps only the low 8 bits,
			// which match the unsigned sum modulo 256: {0x10, 0xf0} sums to 16 + (-16) = 0, and 16
			// + 240 = 256 also truncates to 0.
			i += (int) b;
		}

		ret[3] = (byte) i;

		System.arraycopy(applData, 0, ret, 4, applData.length);

		return ret;
	}
}
