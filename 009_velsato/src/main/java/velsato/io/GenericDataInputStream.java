package velsato.io;

import java.io.IOException;

/**
 * A data input stream lets an application read primitive Java data types from
 * an underlying input byte stream in a portable way. An application uses
 * a data output stream to write data that can later be read by a data input
 * stream. An instance of this class is used to decorate an instance of
 * InputStream, which will be closed with this stream.
 */
public class GenericDataInputStream extends DataInputStream {

    // Attributes
    // ************************************************************************

    protected InputStream m_in;

    protected int m_endianess;

    // Constructors
    // ************************************************************************

    /**
     * Create a DataInputStream with a given byte order in the underlying
     * InputStream.
     *
     * @param in
     *            The underlying InputStream.
     * @param endianess
     *            The byte order to use.
     */
    protected GenericDataInputStream(InputStream in, int endianess) {
        m_in = in;
        m_endianess = endianess;
    }

    // Methods
    // ************************************************************************

    /**
     * Read a boolean from the stream.
     *
     * @return Next boolean from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public boolean readBoolean() throws IOException {
        // Any non-zero byte is read as true.
        return (m_in.read() == 0) ? false : true;
    }
    
    /**
     * Read a 16-bit char from the stream.
     *
     * @return Next char from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public char readChar() throws IOException {
        char c = 0;

        // Any other endianess value returns 0, but streams from the factories always carry one of
        // the two handled values.
        switch (m_endianess) {
        case BIG_ENDIAN:
            // Example: big-endian bytes 0x12 0x34 give char 0x1234; little-endian bytes give
            // 0x3412.
            c = (char)(m_in.read() << 8);
            c |= (char)(m_in.read() << 0);
            break;
        case LITTLE_ENDIAN:
            c = (char)(m_in.read() << 0);
            c |= (char)(m_in.read() << 8);
            break;
        default:
        }

        return c;
    }
    
    /**
     * Reads a 64-bit double from the stream.
     *
     * @return Next double from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public double readDouble() throws IOException {
        // Reuses readLong, so doubles follow the same byte order as longs; readFloat does the same
        // through readInt.
        return Double.longBitsToDouble(readLong());
    }
    
    /**
     * Reads a 32-bit float from the stream.
     *
     * @return Next float from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }
    
    /**
     * Reads a 32-bit int from the stream.
     *
     * @return Next int from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public int readInt() throws IOException {
        int i = 0;

        switch (m_endianess) {
        case BIG_ENDIAN:
            // Example: bytes 0x01 0x02 0x03 0x04 give 0x01020304 in big-endian order and
            // 0x04030201 in little-endian order.
            i  = m_in.read() << 24;
            i |= m_in.read() << 16;
            i |= m_in.read() <<  8;
            i |= m_in.read() <<  0;
            break;
        case LITTLE_ENDIAN:
            i  = m_in.read() <<  0;
            i |= m_in.read() <<  8;
            i |= m_in.read() << 16;
            i |= m_in.read() << 24;
            break;
        default:
        }

        return i;
    }
    
    /**
     * Reads a 64-bit long from the stream.
     *
     * @return Next long from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public long readLong() throws IOException {
        long l = 0;

        switch (m_endianess) {
        case BIG_ENDIAN:
            // Each byte is widened to long before shifting; an int shift by 32 or more would wrap
            // its shift count.
            l  = ((long)m_in.read()) << 56;
            l |= ((long)m_in.read()) << 48;
            l |= ((long)m_in.read()) << 40;
            l |= ((long)m_in.read()) << 32;
            l |= ((long)m_in.read()) << 24;
            l |= ((long)m_in.read()) << 16;
            l |= ((long)m_in.read()) <<  8;
            l |= ((long)m_in.read()) <<  0;
            break;
        case LITTLE_ENDIAN:
            l  = ((long)m_in.read()) <<  0;
            l |= ((long)m_in.read()) <<  8;
            l |= ((long)m_in.read()) << 16;
            l |= ((long)m_in.read()) << 24;
            l |= ((long)m_in.read()) << 32;
            l |= ((long)m_in.read()) << 40;
            l |= ((long)m_in.read()) << 48;
            l |= ((long)m_in.read()) << 56;
            break;
        }

        return l;
    }

    /**
     * Reads a 16-bit short from the stream.
     *
     * @return Next short from stream.
     * @exception IOException
     * <br>If an I/O error occurs.
     */
    public short readShort() throws IOException {
        short s = 0;

        switch (m_endianess) {
        case BIG_ENDIAN:
            // Each part is cast to short, keeping the low 16 bits. Example: big-endian bytes 0xFF
            // 0xFE give (short)0xFFFE, which is -2.
            s  = (short)(m_in.read() << 8);
            s |= (short)(m_in.read() << 0);
            break;
        case LITTLE_ENDIAN:
            s  = (short)(m_in.read() << 0);
            s |= (short)(m_in.read() << 8);
            break;
        }

        return s;
    }

    // InputStream methods
    // ************************************************************************
    
    public int available() throws IOException {
        return m_in.available();
    }

    public void close() throws IOException {
        m_in.close();
    }

    public void mark(int readlimit) {
        m_in.mark(readlimit);
    }

    public boolean markSupported() {
        return m_in.markSupported();
    }

    public int read() throws IOException {
        return m_in.read();
    }

    /**
     * Raw byte reads are delegated unchanged, so the byte order does not apply to them.
     */
    public void read(byte[] b, int start, int length) throws IOException {
        m_in.read(b, start, length);
    }

    public void reset() throws IOException {
        m_in.reset();

    }

    public void skip(int length) throws IOException {
        m_in.skip(length);
    }
}
