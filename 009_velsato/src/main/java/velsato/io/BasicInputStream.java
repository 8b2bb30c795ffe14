package velsato.io;

import java.io.IOException;

/**
 * The byte input side that every stream of the device API offers (UART, I2C, Resource).
 * Methods a stream cannot support throw IOException or do nothing, as each class documents.
 */
public interface BasicInputStream {

	/**
	 * @return the number of bytes that can be read without blocking.
	 */
	public int available() throws IOException;

	/**
	 * Reads one byte.
	 */
	public int read() throws IOException;

	/**
	 * Reads up to b.length bytes into b.
	 * @return the number of bytes read.
	 */
	public int read(byte[] b) throws IOException;

	/**
	 * Reads up to length bytes into b, starting at offset.
	 * @return the number of bytes read.
	 */
	public int read(byte[] b, int offset, int length) throws IOException;

	/**
	 * Skips n bytes.
	 * @return the number of bytes skipped.
	 */
	public int skip(int n) throws IOException;

	public boolean markSupported();

	public void mark(int readlimit);

	public void reset() throws IOException;

	public void close() throws IOException;
}
