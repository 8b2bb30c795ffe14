package velsato.ise.framework.signal.serial;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.SignalInfo;

/** Synchronization signal for serial chennels.
 * This abstraction of signal behaviour allows only comparison of timings
 * between serial signal sources. There is no possibility to check other
 * than for timings derived signal characteristics like baudrate, number
 * of data and stop bits, parity, amplitude and offset, so exchanged data
 * can not be verified by this signal type.
 */
public class SerialSynchSignal
	extends AbstractSerialSignal
{


	/** Creates bean instance for unmarshalling.
	 * @I only for binding
	 */
	public SerialSynchSignal()
	{
	}

	/** Creates initialized signal.
	 * @param timestamp start time
	 * @param baudrate baudrate (bte/s)
	 * @param offset voltage vertical offset (V)
	 * @param amplitude voltage amplitude (V)
	 * @param databits number of data bits
	 * @param stopbits number of stop bits
	 * @param parity parity identification
	 * @param flowcontrol flow control identification
	 * @param connid virtual connection channel id (>=0)
	 */
	public SerialSynchSignal(long timestamp, int baudrate,
		float offset, float amplitude, int databits, int stopbits,
		int parity, int flowcontrol, int connid)
	{
		super(timestamp, baudrate, offset, amplitude, databits,
			stopbits, parity, flowcontrol, connid);
	}

	/** @see IRemoteSignal#createNewData() */
	public SoapData createNewData()
	{
		// Returns an empty instance for the unmarshaller to fill; all fields keep their defaults
		// until fromSoap runs.
		return new SerialSynchSignal();
	}

	/** @see AbstractSignal#duration() */
	public long duration()
	{
		// Duration of one character frame in nanoseconds. A baudrate of zero or less gives 0.
		long period = 1000000000;
		int symbols;

		if (m_baudrate > 0)
		{
			// Start bit plus data bits; parity and stop bits are added below.
			symbols = 1 + m_databits;

			// calculate nano seconds per baudrate
			period /= m_baudrate;

			// special handling for 1.5 stopbits:
			//   no parity = start + data + stop
			//   with parity = start + data + parity + stop
			if (m_parity != PARITY_NONE)
				symbols++;

			// 1.5 stop bits cannot be held in the integer count, so one and a half periods are
			// added directly. Example: 9600 baud gives a period of 104166 ns (truncated). For 8
			// data bits with parity, 10 periods plus 52083 plus 104166 gives 1197909 ns.
			if (m_stopbits == STOPBITS_1_5)
				return symbols * period + period / 2 + period * 1;

			// calculate nano seconds = symbols/bte * nano s
			symbols += m_stopbits;
		}
		else
			symbols = 0;

		// Example: 9600 baud with 8N1 gives 10 symbols * 104166 = 1041660 ns.
		return symbols * period;
	}

	/** @see IRemoteSignal#getInfo() */
	public List getInfo()
	{
		// Liste holen
		List list = new ArrayList();

		// Baudrate & Mode
		list.add(new SignalInfo("baudrate", getModeString()));

		return list;
	}

	/** @see AbstractSignal#getName() */
	public String getName()
	{
		return "Serial Synchronization Signal";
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
		// nanoseconds since starttime
		long nanos = time - this.m_timestamp;

		if (m_baudrate > 0)
		{
			// Bit index since the start time. Index 0 is the start bit, 1 to databits are data
			// bits, databits + 1 is the parity slot, and anything later is stop or idle. Times
			// before the start time give index 0 or less and return the start bit level.
			int bte = (int)(nanos / (1000000000 / m_baudrate));

			if (bte >= 1)
			{
				// Data bits come from the fixed pattern 0x20, least significant bit first, so only
				// index 6 is high. With 5 data bits every data bit is low. The waveform is the
				// same for every character, so only timing can be compared.
				if (bte < 1 + m_databits)
				{
					// data levels
					int  data = 0x20 & (1 << (bte - 1));
					return m_offset + m_amplitude * (data != 0 ? 1 : 0);
				}
				else if (bte >= 1 + m_databits + 1)
				{
					// stop/wait
					return m_offset + m_amplitude;
				}
				else
				{
					// parity bte
					switch (m_parity)
					{
						// Without parity, this slot is already the first stop bit.
						case PARITY_NONE:
							// parity = stop level
							return m_offset + m_amplitude;

						// Odd parity is the complement of the even parity bit of the same fixed
						// pattern.
						case PARITY_ODD:
							// use odd parity bit
							return m_offset + (1 - PARITY_EVEN_LOOKUP[0x20]) * m_amplitude;

						case PARITY_EVEN:
							// use even parity bit
							return m_offset + PARITY_EVEN_LOOKUP[0x20] * m_amplitude;

						case PARITY_MARK:
							// mark = 1
							return m_offset + m_amplitude;

						case PARITY_SPACE:
							// space = 0
							return m_offset;

						default:
							// unknown parity = stop level
							return m_offset + m_amplitude;
					}
				}
			}

			// start bit = 0V
			return m_offset;
		}

		// no baudrate = stop level
		return m_offset + m_amplitude;
	}

	/** @see AbstractSoapDataObject#getTypeName() */
	public String getTypeName()
	{
		return "SerialSynchSignal";
	}

	/** @see AbstractSerialSignal#toString() */
	public String toString()
	{
		// Example: "Serial Synchronization Signal - 9600 8N1".
		return getName() + " - " + getModeString();
	}
}
