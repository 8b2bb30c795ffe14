package velsato.io;

import java.io.IOException;

/**
 * A ByteArrayInputStream implements a InputStream which uses a byte
 * array as its input.
 */
public class ByteArrayInputStream extends InputStream {

  /**
   * The content of this stream.
   */
  protected byte[] m_array;

  /**
   * The current position in the array.
   */
  protected int m_readPos = 0;

  /**
   * Creates a new ByteArrayInputStream using the specified array as the
   * underlying input stream. Bytes can be read using the read() functions.
   * @param array the array to use as the underlying input stream
   * @exception NullPointerException if the given array is Null
   */
  public ByteArrayInputStream(byte[] array) {
    if (array == null) throw new NullPointerException("array must not by null");
    m_array = array;
  }

  /**
   * Returns number of available bytes to read
   * @returns available number
   */
  public int available() throws IOException {
    return (m_array.length - m_readPos);
  }

  /**
   * Closing this stream has no effect.
   */
  public void close() throws IOException {
    // do nothing
    return;
  }

  /**
   * Marking is not supported, this method does nothing.
   * @param readlimit ignored
   */
  public void mark(int readlimit) {
    return;
  }

  /**
   * Returns true if marking is supported by the inputStream.
   * @return 
   * <code>false</code>, mark and reset are not supported.
   */
  public boolean markSupported() {
    return false;
  }

  /**
   * Read a single byte.
   * @exception IndexOutOfBoundsException if the end of the array is reached
   */
  public int read() {
    // On underflow the position is pinned to the end before throwing, so available() reports 0
    // afterwards.
    if ((m_readPos + 1) <= m_array.length) {
      return m_array[m_readPos++] & 0xFF;
    }
    else {
      m_readPos = m_array.length;
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Read length bytes and store them into the given array start at offset start.
   * @param b storage for the read bytes
   * @param start offset from the beginning of array.
   * @param length number of bytes to read
   * @exception IndexOutOfBoundsException if fewer than length bytes are available
   */
  public void read(byte[] b, int start, int length) {
    // All or nothing: if fewer than length bytes remain, nothing is copied, the rest of the stream
    // is discarded and the call throws. Example: with 3 bytes left, length 5 leaves the position
    // at the array length and throws.
    if ((m_readPos + length) <= m_array.length) {
      System.arraycopy(m_array, m_readPos, b, start, length);
      m_readPos += length;
    }
    else {
      m_readPos = m_array.length;
      throw new IndexOutOfBoundsException();
    }
  }

  /**
   * Reset is not supported, this method does nothing.
   */
  public void reset() {
    // The position is not rewound, so bytes already read cannot be read again.
    return;
  }

  /**
   * Skips the given number of bytes.
   * @param length the number of bytes to skipp
   * @exception IndexOutOfBoundsException if fewer than length bytes are available
   */
  public void skip(int length) {
    // Same rule as read: a skip past the end consumes the remainder and throws.
    if ((m_readPos + length) <= m_array.length) {
      m_readPos += length;
    }
    else {
      m_readPos = m_array.length;
      throw new IndexOutOfBoundsException();
    }
  }
}
