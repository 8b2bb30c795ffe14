package velsato.io;

import java.io.IOException;

/**
 *  <p>The platform specific implementation of the <code>OutputStream</code> class,
 *  the counterpart of {@link InputStream}.</p>
 */
public abstract class OutputStream {

	public abstract void close() throws IOException;

	public abstract void flush() throws IOException;

	/**
	 * Writes the low eight bits of b.
	 */
	public abstract void write(int b) throws IOException;

	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	public abstract void write(byte[] b, int off, int len) throws IOException;
}
