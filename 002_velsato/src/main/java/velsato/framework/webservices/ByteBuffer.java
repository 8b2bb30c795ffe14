package velsato.framework.webservices;

/**
 * Growing byte buffer for data that arrives in pieces: bytes are added at the end and taken away
 * from the front once a frame is parsed.
 */
public class ByteBuffer {

	private byte[] m_bytes = new byte[0];

	/**
	 * Appends the bytes at the end.
	 */
	public synchronized void addBytes(byte[] bytes) {
		byte[] result = new byte[m_bytes.length + bytes.length];
		System.arraycopy(m_bytes, 0, result, 0, m_bytes.length);
		System.arraycopy(bytes, 0, result, m_bytes.length, bytes.length);
		m_bytes = result;
	}

	/**
	 * Returns a copy of the buffered bytes.
	 */
	public synchronized byte[] getBytes() {
		return m_bytes.clone();
	}

	/**
	 * Removes the first count bytes (all of them when fewer are buffered).
	 */
	public synchronized void removeAnteriorBytes(int count) {
		replaceBytes(0, Math.min(count, m_bytes.length), new byte[0]);
	}

	/**
	 * Replaces count bytes from index on by the given bytes, e.g. replaceBytes(1, 2, {9}) turns
	 * {1, 2, 3, 4} into {1, 9, 4}.
	 */
	public synchronized void replaceBytes(int index, int count, byte[] bytes) {
		byte[] result = new byte[m_bytes.length - count + bytes.length];
		System.arraycopy(m_bytes, 0, result, 0, index);
		System.arraycopy(bytes, 0, result, index, bytes.length);
		System.arraycopy(m_bytes, index + count, result, index + bytes.length, m_bytes.length - index - count);
		m_bytes = result;
	}
}
