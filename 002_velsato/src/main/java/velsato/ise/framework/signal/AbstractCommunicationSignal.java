package velsato.ise.framework.signal;

import velsato.editor.TypedProperties;

/**
 * Signal of a communication line: a transfer rate, the low level (offset) and the swing above it
 * (amplitude), and a sequence id that ties the signals of one exchange together (a virtual
 * connection id for serial lines, the request id for I2C and oBIX).
 */
public abstract class AbstractCommunicationSignal extends AbstractDiscreteSignal {

	/**
	 * Even parity bit of each byte value 0..255: 1 when the byte has an odd number of set bits.
	 */
	public static final int[] PARITY_EVEN_LOOKUP = new int[256];

	static {
		for (int i = 0; i < 256; i++)
			PARITY_EVEN_LOOKUP[i] = Integer.bitCount(i) & 1;
	}

	private static int nextSequence = 0;

	/** transfer rate (bit/s) */
	public int m_baudrate;
	/** low level (V) */
	public float m_offset;
	/** high level above the low level (V) */
	public float m_amplitude;
	/** sequence / connection id */
	public int m_sequence;

	/**
	 * constructor for data consumption
	 */
	public AbstractCommunicationSignal() {
		super();
	}

	/**
	 * The amplitude comes before the offset, as every caller passes them (e.g. 5f, 0f for a 0 to 5 V
	 * line).
	 */
	public AbstractCommunicationSignal(long timestamp, int baudrate, float amplitude, float offset, int sequence) {
		super(timestamp);
		m_baudrate = baudrate;
		m_amplitude = amplitude;
		m_offset = offset;
		m_sequence = sequence;
	}

	/**
	 * Gives this signal the next id of a counter shared by all communication signals.
	 */
	protected void assignNewSequenceID() {
		synchronized (AbstractCommunicationSignal.class) {
			m_sequence = ++nextSequence;
		}
	}

	public int getBaudrate() {
		return m_baudrate;
	}

	public int getSequence() {
		return m_sequence;
	}

	/**
	 * The line values are read before the subclass reads its own keys in fromSoap.
	 */
	public void setMapInternal(TypedProperties data) {
		m_baudrate = data.getInt("baudrate");
		m_offset = data.getFloat("offset");
		m_amplitude = data.getFloat("amplitude");
		m_sequence = data.getInt("sequence");
		super.setMapInternal(data);
	}

	/**
	 * The line values are written next to the timestamp and the subclass keys.
	 */
	public TypedProperties getMapInternal() {
		m_map.putInt("baudrate", m_baudrate);
		m_map.putFloat("offset", m_offset);
		m_map.putFloat("amplitude", m_amplitude);
		m_map.putInt("sequence", m_sequence);
		return super.getMapInternal();
	}
}
