package velsato.ise.framework.signal.serial;

import velsato.ise.framework.signal.AbstractCommunicationSignal;

/** General serial signal to be specialized.
 */
public abstract class AbstractSerialSignal
	extends AbstractCommunicationSignal
{


	/** 5 databits - constant */
	public final static int DATABITS_5 = 5;
	/** 6 databits - constant */
	public final static int DATABITS_6 = 6;
	/** 7 databits - constant */
	public final static int DATABITS_7 = 7;
	/** 8 databits - constant */
	public final static int DATABITS_8 = 8;

	/** no flowcontrol - constant */
	public final static int FLOWCONTROL_NONE = 0;
	/** RTS/CTS input - constant */
	public final static int FLOWCONTROL_RTSCTS_IN = 1;
	/** RTS/CTS output - constant */
	public final static int FLOWCONTROL_RTSCTS_OUT = 2;
	/** XON/XOFF input - constant */
	public final static int FLOWCONTROL_XONXOFF_IN = 4;
	/** XON/XOFF output - constant */
	public final static int FLOWCONTROL_XONXOFF_OUT = 8;

	/** no parity - constant */
	public final static int PARITY_NONE = 0;
	/** odd parity - constant */
	public final static int PARITY_ODD = 1;
	/** even parity - constant */
	public final static int PARITY_EVEN = 2;
	/** mark parity - constant */
	public final static int PARITY_MARK = 3;
	/** space parity - constant */
	public final static int PARITY_SPACE = 4;

	/** 1 stopbit - constant */
	public final static int STOPBITS_1 = 1;
	/** 2 stopbits - constant */
	public final static int STOPBITS_2 = 2;
	/** 1.5 stopbits - constant */
	public final static int STOPBITS_1_5 = 3;


	/** Number of data bits. */
   public int m_databits = 8;

	/** Flow control mode. */
	public int m_flowcontrol = 0;

	/** Parity conversion. */
	public int m_parity = 0;

	/** Number of stop bits. */
	public int m_stopbits = 1;


	/** Creates bean instance for unmarshalling.
	 * @I only for binding
	 */
	public AbstractSerialSignal()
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
	public AbstractSerialSignal(long timestamp, int baudrate,
		float offset, float amplitude, int databits, int stopbits,
		int parity, int flowcontrol, int connid)
	{
		// The parent constructor takes the timing and level values; the serial settings are stored
		// as given, without checking them against the constants.
		super(timestamp, baudrate, offset, amplitude, connid);

		m_databits = databits;
		m_stopbits = stopbits;
		m_parity = parity;
		m_flowcontrol = flowcontrol;
	}

	/** @see AbstractSoapDataObject#fromSoap() */
	public void fromSoap()
	{
		// Reads the same four keys that toSoap writes; a key renamed in one place must be renamed
		// in the other.
		m_databits = m_map.getInt("databits");
		m_flowcontrol = m_map.getInt("flowcontrol");
		m_parity = m_map.getInt("parity");
		m_stopbits = m_map.getInt("stopbits");
	}

	/** Returns number of data bits per charater.
	 * @B data bits (5, 6, 7, 8)
	 */
	public int getDatabits()
	{
		return m_databits;
	}

	/** Returns flow control mode.
	 * @B flow control mode
	 */
	public int getFlowcontrol()
	{
		return m_flowcontrol;
	}

	/** @see AbstractSignal#getModeString() */
	public String getModeString()
	{
		// Example: 9600 baud, 8 data bits, PARITY_EVEN, STOPBITS_1 gives "9600 8E1". STOPBITS_1_5
		// is appended as its stored value, so it reads "3", and an unknown parity adds no letter.
		String stopbits;

		// baudrate & databits
		stopbits = m_baudrate + " " + m_databits;

		// parity
		switch (m_parity)
		{
			case PARITY_NONE:
				stopbits += "N";
				break;

			case PARITY_ODD:
				stopbits += "O";
				break;

			case PARITY_EVEN:
				stopbits += "E";
				break;

			case PARITY_MARK:
				stopbits += "M";
				break;

			case PARITY_SPACE:
				stopbits += "S";
				break;
		}

		// stopbits
		stopbits += m_stopbits;

		// Endergebnis
		return stopbits;
	}

	/** Returns parity conversion mode.
	 * @B parity conversion mode
	 */
	public int getParity()
	{
		return m_parity;
	}

	/** Returns number of stop bits.
	 * @B stop bits (1, 2)
	 */
	public int getStopbits()
	{
		return m_stopbits;
	}

	/** @see IRemoteSignal#processAttachments() */
	public void processAttachments()
	{
	}

	/** Returns string representation of signal.
	 * @B string representation of signal
	 */
	public abstract String toString();

	/** @see AbstractSoapDataObject#toSoap() */
	public void toSoap()
	{
		// map vorbereiten
		m_map.putInt("databits", m_databits);
		// Key names must match the ones read in fromSoap.
		m_map.putInt("flowcontrol", m_flowcontrol);
		m_map.putInt("parity", m_parity);
		m_map.putInt("stopbits", m_stopbits);
	}
}
