/*
 * Holds one HS485 frame as a control byte, a 4-byte target address, an optional 4-byte source
 * address and a payload. toSoap and fromSoap copy these fields to and from m_map under the same
 * four keys. getInfo renders them as hex strings. getDatagramBytes assembles them into a wire
 * frame whose last two bytes are a CRC-16 from getCRC16, which drives updateCrc16 and its lookup
 * table. The time-domain methods all return zero.
 */
package velsato.ise.framework.signal.hs485;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.comm.hs485.HS485ControlByte;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

/**
 * This signal represents a complete datagram from the protocol for the HS485 bus.
 *
 */
public class HS485Signal extends AbstractCommunicationSignal
{
	/** Start byte of a frame sent through a PC interface */
	public static final byte STARTBYTE_PC_INTERFACE = (byte) 0xFE;

	/** Start byte of a frame sent directly on the bus */
	public static final byte STARTBYTE_BUS = (byte) 0xFD;

    // Fields
    private byte controlByte;
    /**
     * getDatagramBytes copies exactly 4 bytes from this array, so it must hold at least 4 bytes.
     */
    private byte[] targetAddress;
    /**
     * Read only when the control byte reports a sender address, and then 4 bytes are copied.
     */
    private byte[] sourceAddress;
    /**
     * Must be non-null for getDatagramBytes. Its length plus 2 is stored in a single byte, so
     * payloads over 253 bytes wrap that length byte.
     */
    private byte[] data;

    // CRC calculation
    static private int updateCrc16(byte data, int crc) {
		// Shifts the running CRC left by 8 bits, then XORs in the table entry chosen by bits 8–15
		// and XORs the new byte into the low 8 bits. Bits above 16 pile up but are never used as
		// an index, and getCRC16 masks them off at the end.
		return
			(crc << 8)
				^ crcTable[(crc >> 8) & 0xff]
					^ (data & 0xff);
	}

	/**
	 * 256 entries indexed by the CRC's current high byte; each entry is XORed into the shifted
	 * register.
	 */
	private static final int [] crcTable={
		0, 4098, 8196, 12294, 16392, 20490, 24588, 28686,
		32784, 36882, 40980, 45078, 49176, 53274, 57372, 61470,
		4130, 32, 12326, 8228, 20522, 16424, 28718, 24620,
		36914, 32816, 45110, 41012, 53306, 49208, 61502, 57404,
		8260, 12358, 64, 4162, 24652, 28750, 16456, 20554,
		41044, 45142, 32848, 36946, 57436, 61534, 49240, 53338,
		12390, 8292, 4194, 96, 28782, 24684, 20586, 16488,
		45174, 41076, 36978, 32880, 61566, 57468, 53370, 49272,
		16520, 20618, 24716, 28814, 128, 4226, 8324, 12422,
		49304, 53402, 57500, 61598, 32912, 37010, 41108, 45206,
		20650, 16552, 28846, 24748, 4258, 160, 12454, 8356,
		53434, 49336, 61630, 57532, 37042, 32944, 45238, 41140,
		24780, 28878, 16584, 20682, 8388, 12486, 192, 4290,
		57564, 61662, 49368, 53466, 41172, 45270, 32976, 37074,
		28910, 24812, 20714, 16616, 12518, 8420, 4322, 224,
		61694, 57596, 53498, 49400, 45302, 41204, 37106, 33008,
		33040, 37138, 41236, 45334, 49432, 53530, 57628, 61726,
		256, 4354, 8452, 12550, 16648, 20746, 24844, 28942,
		37170, 33072, 45366, 41268, 53562, 49464, 61758, 57660,
		4386, 288, 12582, 8484, 20778, 16680, 28974, 24876,
		41300, 45398, 33104, 37202, 57692, 61790, 49496, 53594,
		8516, 12614, 320, 4418, 24908, 29006, 16712, 20810,
		45430, 41332, 37234, 33136, 61822, 57724, 53626, 49528,
		12646, 8548, 4450, 352, 29038, 24940, 20842, 16744,
		49560, 53658, 57756, 61854, 33168, 37266, 41364, 45462,
		16776, 20874, 24972, 29070, 384, 4482, 8580, 12678,
		53690, 49592, 61886, 57788, 37298, 33200, 45494, 41396,
		20906, 16808, 29102, 25004, 4514, 416, 12710, 8612,
		57820, 61918, 49624, 53722, 41428, 45526, 33232, 37330,
		25036, 29134, 16840, 20938, 8644, 12742, 448, 4546,
		61950, 57852, 53754, 49656, 45558, 41460, 37362, 33264,
		29166, 25068, 20970, 16872, 12774, 8676, 4578, 480
	};

	/**
	 * Runs over data[start..stop), with stop exclusive, starting from 0xFFFF. If start equals
	 * stop, only the two trailing zero bytes are processed.
	 */
	static public byte[] getCRC16(byte[] data, int start, int stop) {
		int crc= 0xFFFF;

		for (int i= start; i < stop; i++)
			crc= updateCrc16(data[i], crc);

		// A byte enters through the low 8 bits but only influences the table index two shifts
		// later. The two zero bytes push the last real bytes through that index before the result
		// is taken.
		crc= updateCrc16((byte)0, crc);
		crc= updateCrc16((byte)0, crc);

		// Returns the high byte first, and getDatagramBytes stores the bytes in that order.
		return new byte[] {(byte)((crc >> 8) & 0xFF), (byte)(crc & 0xFF)};
	}

    // Constructors
    public HS485Signal()
    {
    }

	/**
	 * Stores the array references as given, so later changes to the caller's arrays show up in
	 * this signal.
	 */
	public HS485Signal (byte controlByte, byte[] targetAddress, byte[] sourceAddress, byte[] data)
	{
		this.controlByte = controlByte;
		this.targetAddress = targetAddress;
		this.sourceAddress = sourceAddress;
		this.data = data;
	}

    public void processAttachments()
    {
    }

    public long duration()
    {
        return 0;
    }

    public float getVoltage()
    {
        return 0;
    }

    public float getVoltage(long timestamp)
    {
        return 0;
    }



    @Override
    public void fromSoap()
    {
		controlByte= m_map.getByte("controlByte");
		targetAddress= m_map.getBytes("targetAddress");
		sourceAddress= m_map.getBytes("sourceAddress");
		data= m_map.getBytes("data");
    }

    @Override
    public List getInfo()
    {
        List info = new ArrayList();
        // Only the control byte gets a 0x prefix, via formatByteArrayX. The addresses and data are
        // plain hex with no separators.
        info.add(new SignalInfo("control", formatByteArrayX(new byte [] {controlByte})));
        info.add(new SignalInfo("target", formatByteArray(targetAddress)));
        info.add(new SignalInfo("source", formatByteArray(sourceAddress)));
        info.add(new SignalInfo("data", formatByteArray(data)));
        return info;
    }

    public String getName()
    {
        return "HS485 Signal";
    }

    @Override
    public void toSoap()
    {
		m_map.put("controlByte", controlByte);
		m_map.put("targetAddress", targetAddress);
		m_map.put("sourceAddress", sourceAddress);
		m_map.put("data", data);
    }

    public SoapData createNewData() {
        return new HS485Signal();
    }

    public String getTypeName() {
        return "HS485Signal";
    }

	public String formatByteArray(byte [] array)
	{
		if (array==null)
			return "<null>";

		StringBuilder sb= new StringBuilder();
		Formatter formatter= new Formatter(sb);

		for (int i=0; i<array.length; i++) {
			// For a byte argument, %02x prints the unsigned value in two digits, so (byte)0xFE
			// prints as "fe".
			formatter.format("%02x", array[i]);
		}

		return sb.toString();
	}

	public String formatByteArrayX(byte [] array)
	{
		if (array==null)
			return "<null>";

		StringBuilder sb= new StringBuilder();
		Formatter formatter= new Formatter(sb);

		formatter.format("0x");
		for (int i=0; i<array.length; i++) {
			// Puts a dot between bytes, so {0x12, 0xAB} renders as "0x12.ab".
			if (i!=0)
				sb.append('.');

			formatter.format("%02x", array[i]);
		}

		return sb.toString();
	}

	public HS485ControlByte getControlByte()
	{
		return new HS485ControlByte(controlByte);
	}
	public byte[] getSourceAddress()
	{
		return sourceAddress;
	}

	public byte[] getTargetAddress()
	{
		return targetAddress;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public byte[] getDatagramBytes(byte startByte)
	{
		HS485ControlByte ctrl= new HS485ControlByte(controlByte);

		// The header is the start byte, 4 target bytes, the control byte, an optional 4 source
		// bytes and a length byte. That makes 7 or 11 bytes. For example, 3 data bytes with no
		// sender address give a 7-byte header and a 12-byte frame.
		int headerSize= 7 + (ctrl.hasSenderAddress ? 4:0);
		int datagramSize= data.length + 2 /* CRC */ + headerSize;

		byte[] datagram= new byte[datagramSize];

		datagram[0]= startByte;
		System.arraycopy(targetAddress, 0, datagram, 1, 4);
		datagram[5]= controlByte;
		if (ctrl.hasSenderAddress)
			System.arraycopy(sourceAddress, 0, datagram, 6, 4);
		// The length byte counts the payload plus the CRC but not the header. With 3 data bytes it
		// is 5.
		datagram[headerSize-1]= (byte)(2 /* CRC */ + data.length);
		// The copy length works out to data.length, so the payload fills exactly the gap between
		// the header and the CRC.
		System.arraycopy(data, 0, datagram, headerSize, datagram.length-2-headerSize);

		// The CRC covers every byte from the start byte through the payload and excludes its own
		// two slots.
		byte[] crc= getCRC16(datagram, 0, datagram.length-2);
		datagram[datagram.length-2]= crc[0];
		datagram[datagram.length-1]= crc[1];

		return datagram;
	}
}
