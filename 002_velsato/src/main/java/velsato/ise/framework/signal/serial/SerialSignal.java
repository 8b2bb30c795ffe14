package velsato.ise.framework.signal.serial;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.SignalInfo;

/** Data signal for serial channels.
 * Carries the bytes sent on the line together with the line settings;
 * the characters follow each other without a pause, each framed by a start bit,
 * the data bits (least significant bit first), an optional parity bit and the
 * stop bits.
 */
public class SerialSignal
	extends AbstractSerialSignal
{

	/** Transmitted bytes. */
	private byte[] m_data = new byte[0];


	/** Creates bean instance for unmarshalling.
	 * @I only for binding
	 */
	public SerialSignal()
	{
	}

	/** Creates initialized signal.
	 * @param timestamp start time
	 * @param baudrate baudrate (bte/s)
	 * @param amplitude voltage amplitude (V)
	 * @param offset voltage vertical offset (V)
	 * @param databits number of data bits
	 * @param stopbits number of stop bits
	 * @param parity parity identification
	 * @param flowcontrol flow control identification
	 * @param data transmitted bytes
	 * @param connid virtual connection channel id (>=0)
	 */
	public SerialSignal(long timestamp, int baudrate,
		float amplitude, float offset, int databits, int stopbits,
		int parity, int flowcontrol, byte[] data, int connid)
	{
		// Passed on in the order the callers give them: amplitude, then offset.
		super(timestamp, baudrate, amplitude, offset, databits,
			stopbits, parity, flowcontrol, connid);

		m_data = data;
	}

	/** Creates initialized signal carrying a single character.
	 * @param value transmitted character (low 8 bits)
	 */
	public SerialSignal(long timestamp, int baudrate,
		float amplitude, float offset, int databits, int stopbits,
		int parity, int flowcontrol, int value, int connid)
	{
		this(timestamp, baudrate, amplitude, offset, databits, stopbits,
			parity, flowcontrol, new byte[] { (byte)value }, connid);
	}

	/** @see IRemoteSignal#createNewData() */
	public SoapData createNewData()
	{
		return new SerialSignal();
	}

	/** Returns the duration of one character frame in nanoseconds, 0 without baudrate:
	 * that of the synchronization signal with the same line settings.
	 */
	public long characterDuration()
	{
		return new SerialSynchSignal(m_timestamp, m_baudrate, m_amplitude, m_offset,
			m_databits, m_stopbits, m_parity, m_flowcontrol, m_sequence).duration();
	}

	/** @see AbstractSignal#duration() */
	public long duration()
	{
		// Example: 2 bytes at 9600 baud with 8N1 give 2 * 10 * 104166 = 2083320 ns.
		return m_data.length * characterDuration();
	}

	/** @see AbstractSoapDataObject#fromSoap() */
	public void fromSoap()
	{
		super.fromSoap();
		m_data = m_map.getBytes("data");
	}

	/** Returns the transmitted bytes.
	 * @B transmitted bytes
	 */
	public byte[] getData()
	{
		return m_data;
	}

	/** @see IRemoteSignal#getInfo() */
	public List getInfo()
	{
		List list = new ArrayList();
		StringBuilder data = new StringBuilder();

		for (int i = 0; i < m_data.length; i++)
			data.append(String.format("%02x ", m_data[i]));

		list.add(new SignalInfo("baudrate", getModeString()));
		list.add(new SignalInfo("data", data.toString().trim()));

		return list;
	}

	/** @see AbstractSignal#getName() */
	public String getName()
	{
		return "Serial Signal";
	}

	/** @see AbstractSoapDataObject#getTypeName() */
	public String getTypeName()
	{
		return "SerialSignal";
	}

	/** @see ISignal#getVoltage() */
	public float getVoltage()
	{
		// Idle and stop level: offset plus amplitude.
		return m_offset + m_amplitude;
	}

	/** @see ISignal#getVoltage(long) */
	public float getVoltage(long time)
	{
		long frame = characterDuration();
		long nanos = time - m_timestamp;

		// no baudrate, before the start or after the last character = stop level
		if (frame <= 0 || nanos < 0 || nanos >= duration())
			return m_offset + m_amplitude;

		int value = m_data[(int)(nanos / frame)] & 0xff;
		// bit index within the character: 0 start, 1..databits data, then parity and stop bits
		int bte = (int)((nanos % frame) / (1000000000 / m_baudrate));

		if (bte == 0)
			return m_offset;

		if (bte < 1 + m_databits)
			return m_offset + m_amplitude * ((value >> (bte - 1)) & 1);

		if (bte == 1 + m_databits)
		{
			int bits = value & ((1 << m_databits) - 1);

			switch (m_parity)
			{
				case PARITY_ODD:
					return m_offset + (1 - PARITY_EVEN_LOOKUP[bits]) * m_amplitude;

				case PARITY_EVEN:
					return m_offset + PARITY_EVEN_LOOKUP[bits] * m_amplitude;

				case PARITY_SPACE:
					return m_offset;
			}
		}

		// mark parity, stop bits
		return m_offset + m_amplitude;
	}

	/** @see AbstractSoapDataObject#toSoap() */
	public void toSoap()
	{
		super.toSoap();
		m_map.putBytes("data", m_data);
	}

	/** @see AbstractSerialSignal#toString() */
	public String toString()
	{
		// Example: "Serial Signal - 9600 8N1".
		return getName() + " - " + getModeString();
	}
}
