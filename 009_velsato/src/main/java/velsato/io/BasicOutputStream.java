package velsato.io;

import java.io.IOException;

/**
 * The byte output side that every stream of the device API offers (UART, I2C).
 */
public interface BasicOutputStream {

	/**
	 * Writes the low eight bits of b.
	 */
	public void write(int b) throws IOException;

	public void write(byte[] b) throws IOException;

	/**
	 * Writes length bytes of b, starting at offset.
	 */
	public void write(byte[] b, int offset, int length) throws IOException;

	public void flush() throws IOException;

	public void close() throws IOException;
}
