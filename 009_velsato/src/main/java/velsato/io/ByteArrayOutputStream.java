package velsato.io;

import java.io.IOException;

/**
 * A ByteArrayOutputStream implements an OutputStream which stores
 * its output in an internal byte array. The array is increased
 * if its current size is reached and the maximum size allows it.
 */
public class ByteArrayOutputStream extends OutputStream {

  /**
   * The content of this stream.
   */
  protected byte[] m_array;

  /**
   * The maximum capacity.
   */
  protected int m_maxSize;

  /**
   * The current position in the array.
   */
  protected int m_writePos = 0;

  /**
   * Creates a new ByteArrayOutputStream using a byte
   * array as its output. Bytes can be written using the write() methods.
   * The size (capacity of stream) of the
   * array is set by the size of the given array.
   * @param array the array used as output, its length is the capacity
   */
  public ByteArrayOutputStream(byte[] array) {
    // The caller's array is used directly, so its contents change as this stream is written.
    m_array = array;
    m_maxSize = array.length;
  }

  /**
   * Creates a new ByteArrayOutputStream using a byte
   * array as its output. Bytes can be written using the write() methods.
   * The size (capacity of stream) of the
   * array is set by size.
   * @param size the capacity of the output stream/array
   */
  public ByteArrayOutputStream(int size) {
    m_array = new byte[size];
    m_maxSize = size;
  }

  /**
   * Creates a new ByteArrayOutputStream using a byte
   * array as its output. The capacity of the array will dynamically changed
   * if the size of the array is reached.
   */
  public ByteArrayOutputStream() {
    m_array = new byte[0];
    // Starts empty with no practical cap; the array then grows on each write that does not fit.
    m_maxSize = Integer.MAX_VALUE;
  }

  /**
   * Closing this stream has no effect.
   */
  public void close() {
    // do nothing
    return;
  }

  /**
   * Flush the stream. This action do nothing.
   */
  public void flush() {
    // do nothing
    return;
  }

  /**
   * Write a single byte.
   * @param b byte to be written to the array
   * @exception ArrayIndexOutOfBoundsException if the maximum size would be exceeded
   */
  public void write(int b) {
    // check if buffer is strong enough
    if ((m_writePos + 1) <= m_array.length) {
      m_array[m_writePos++] = (byte)b;
    }
    else {
        // check if buffer can be allocated && if we have to reallocate (dynamic size)
        if (((m_writePos + 1) <= m_maxSize)) {
            byte[] oldArray = m_array;
            m_array = new byte[m_writePos + 1];
            // copy the old buffer
            System.arraycopy(oldArray, 0, m_array, 0, m_writePos);
            m_array[m_writePos++] = (byte)b;
        }
        else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
  }

  /**
   * Write length bytes from the given array, starting at offset start.
   * @param b bytes to be stored into this stream
   * @param start offset from beginning
   * @param length number of bytes to be written
   * @exception ArrayIndexOutOfBoundsException if the maximum size would be exceeded
   */
  public void write(byte[] b, int start, int length) {
    // check if buffer is strong enough
    if ((m_writePos + length) <= m_array.length) {
      System.arraycopy(b, start, m_array, m_writePos, length);
      m_writePos += length;
    }
    else {
        // check if buffer can be allocated && if we have to reallocate (dynamic size)
        if (((m_writePos + length) <= m_maxSize)) {
            byte[] oldArray = m_array;
            m_array = new byte[m_writePos + length];
            // copy the old buffer
            System.arraycopy(oldArray, 0, m_array, 0, m_writePos);
            System.arraycopy(b, start, m_array, m_writePos, length);
            m_writePos += length;
        }
        else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
  }

  /**
   * Resets the write position, so that the next write starts at the
   * beginning of the array.
   */
  public void reset() {
    // Only the position is cleared; the array keeps its length and old bytes until later writes
    // overwrite them.
    m_writePos = 0;
  }

  /**
   * Returns the array being used as the underlying output of this stream.
   * @return the byte array written to this byte output stream
   */
  public byte[] getBytes() {
    // Returns the internal array itself. After a reset or with a preset size, its length can
    // exceed the number of bytes written.
    return m_array;
  }

  /**
   * Write the byte array to OutputStream out
   * @param out OutputStream to be written to
   */
  public void writeOut(OutputStream out) throws IOException {
    // Writes the whole array, including any bytes past the current write position.
    out.write(m_array);
  }
}
