package velsato.io;

import java.io.IOException;

/**
 * A data input stream lets an application read primitive Java data types from
 * an underlying input byte stream in a portable way. An application uses
 * a data output stream to write data that can later be read by a data input
 * stream. An instance of this class is used to decorate an instance of
 * InputStream, which will be closed with this stream.
 */
public abstract class DataInputStream extends InputStream {

    /** Data coding in most significant byte first notation */
    public static final int BIG_ENDIAN = 0;

    /** Data coding in least significant byte first notation */
    public static final int LITTLE_ENDIAN = 1;

    /**
     * Factory method. Create a DataInputStream with a given byte order in the
     * underlying InputStream.
     * @param in The underlying InputStream.
     * @param endianess The byte order to use.
     * @return A DataInputStream decorating in with a given byte order.
     */
    public static DataInputStream createDataInputStream(InputStream in, int endianess) {
        // A null stream is rejected here, so it fails at creation rather than on the first read.
        if (in == null) {
            throw new NullPointerException("stream must not be null");
        }

        // Only the two constants are accepted, so streams built by this factory always carry a
        // byte order the reader's switch handles.
        if (endianess != BIG_ENDIAN && endianess != LITTLE_ENDIAN) {
            throw new IllegalArgumentException("illegal endianess value");
        }

        // The returned stream reads through to in, and closing it closes in as well.
        return new GenericDataInputStream(in, endianess);
    }

    /**
     * Factory method. Create a DataInputStream with the most significant byte
     * coding in the underlying InputStream.
     * @param in The underlying InputStream.
     * @return A DataInputStream decorating in with the most significant byte coding.
     */
    public static DataInputStream createDataInputStream(InputStream in) {
        if (in == null) {
            throw new NullPointerException("stream must not be null");
        }
        // The one-argument form defaults to big-endian, the byte order used by java.io.DataInput.
        return new GenericDataInputStream(in, BIG_ENDIAN);
    }

    /**
     * Read a boolean from the stream.
     * @return Next boolean from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract boolean readBoolean() throws IOException;

    /**
     * Read a 16-bit char from the stream.
     * @return Next char from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract char readChar() throws IOException;

    /**
     * Reads a 64-bit double from the stream.
     * @return Next double from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract double readDouble() throws IOException;

    /**
     * Reads a 32-bit float from the stream.
     * @return Next float from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract float readFloat() throws IOException;

    /**
     * Reads a 32-bit int from the stream.
     * @return Next int from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract int readInt() throws IOException;

    /**
     * Reads a 64-bit long from the stream.
     * @return Next long from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract long readLong() throws IOException;

    /**
     * Reads a 16-bit short from the stream.
     * @return Next short from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public abstract short readShort() throws IOException;
}
