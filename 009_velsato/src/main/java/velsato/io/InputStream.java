package velsato.io;

import java.io.IOException;

/** 
 *  <p>The platform specific implemantation of the <code>InputStream</code> class.</p>
 *
 * @see java.io.InputStream
 * @see velsato.comm.ConsoleInputStream
 */
public abstract class InputStream {

    /**
     * Returns the number of bytes that can be read from the input stream.<br> 
     * 
     * @return the number of bytes in the in a buffer which can be read from this input stream.
     * @throws IOException  if an I/O error occurs.
     */
    public abstract int available() throws IOException;

    /**
     * Closes this buffer and releases any system resources associated with this stream.
     *
     * @exception IOException  if an I/O error occurs.
     */
    public abstract void close() throws IOException;

    /**
     * Tests if this input stream supports the <code>mark</code> and <code>reset</code> methods.
     *
     * @return <code>true</code> if mark and reset are supported
     * @see velsato.io.InputStream#mark(int)
     * @see velsato.io.InputStream#reset()
     */
    public abstract boolean markSupported();

    /** 
     * Marks the current position in this input stream. A subsequent call to the reset method repositions this stream 
     * at the last marked position so that subsequent reads re-read the same bytes.<br>
     * <br>The readlimit arguments tells this input stream to allow that many bytes to be read before the mark position gets invalidated.
     *  
     * @param	readlimit	the maximum limit of bytes that can be read before the mark position becomes invalid.
     * @see	velsato.io.InputStream#reset()
     */
    public abstract void mark(int readlimit);

    /**
     * Repositions this stream to the last marked position.
     *
     * @throws IOException if an I/O error occurs.
     * @see velsato.io.InputStream#mark(int)
     * @see velsato.io.InputStream#markSupported()
     */
    public abstract void reset() throws IOException;

    /**
     * Reads the next byte of data from this stream. The value byte is returned as an int in the range 0 to 255.
     *
     * @return     the next byte of data, or -1 if the end of the stream is reached.
     * @exception IOException   thrown an exception if an I/O error occurs.
     */
    public abstract int read() throws IOException;

    /**
     * This method works like read(b, 0, b.length)
     * 
     * @param b the byte array to transfer data to
     * @throws IOException   thrown if an I/O error occurs.
     */
    public void read(byte[] b) throws IOException {
	// Passes the whole array as off 0, len b.length, so an empty array requests zero bytes.
	// Evaluating b.length throws NullPointerException for a null array before any subclass read
	// runs. The result is void, so callers cannot learn from here how many bytes arrived.
	read(b, 0 , b.length);
    }

    /**
     * This method reads length bytes from the stream to the array b beginning at position off.
     * 
     * @param b the byte array to transfer data to
     * @param off the start of the data in the byte array
     * @param len the number of bytes to be copied to the byte array
     * @throws IOException   thrown if an I/O error occurs.
     */
    public abstract void read(byte[] b, int off, int len) throws IOException;

    /**
     * Skips the given number of bytes in the stream.
     * 
     * @param n the number of bytes to be skipped
     * @throws IOException   thrown if an I/O error occurs.
     */
    public abstract void skip(int n) throws IOException;
}
