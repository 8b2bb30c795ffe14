/*
 * Writes Java primitives to a wrapped OutputStream as raw bytes, in big-endian order when
 * m_endianess is 0 or little-endian when it is 1, as set by the protected constructor. Every write
 * method forwards bytes to m_outputStream and adds the number of bytes it wrote to m_written,
 * which size() reports. writeFloat and writeDouble reuse writeInt and writeLong through the
 * values' IEEE bit patterns, so they share the same byte order and counting.
 */
package velsato.io;

import java.io.IOException;

/**
 * @see DataOutputStream
 */
public class GenericDataOutputStream extends DataOutputStream {

    protected OutputStream m_outputStream;

    /** endianess for multibyte operations (0: big endian, 1: little endian) */
    protected int m_endianess;

    /**
     * Running count of bytes handed to m_outputStream since construction; flush and close leave it
     * unchanged.
     */
    protected int m_written;

    protected GenericDataOutputStream(OutputStream out, int endianess) {
	m_outputStream = out;
	m_endianess = endianess;
    }

    public void close() throws IOException {
	m_outputStream.close();
    }

    public void flush() throws IOException {
	m_outputStream.flush();
    }

    public void write(int b) throws IOException {
	m_outputStream.write(b);
	m_written++;
    }

    public void write(byte b[]) throws IOException {
	m_outputStream.write(b);
	m_written += b.length;
    }

    public void write(byte b[], int start, int length) throws IOException {
	// The count grows by the requested length, not by b.length.
	m_outputStream.write(b, start, length);
	m_written += length;
    }

    public void writeBoolean(boolean b) throws IOException {
	if(b)
	    m_outputStream.write(1);
	else
	    m_outputStream.write(0);
	m_written++;
    }

    public void writeChar(char v) throws IOException {
	// Example: 'A' (0x0041) is written as 0x00, 0x41 in big-endian order and as 0x41, 0x00 in
	// little-endian order.
	switch(m_endianess) {
	case 0: // big endian
	    // The shift moves the wanted byte into the low 8 bits and the cast keeps only those bits.
	    m_outputStream.write((byte) (v >> 8));
	    m_outputStream.write((byte) (v >> 0));
	    break;
	case 1: // little endian
	    m_outputStream.write((byte) (v >> 0));
	    m_outputStream.write((byte) (v >> 8));
	    break;
	}
	m_written += 2;
    }

    public void writeShort(short v) throws IOException {
	switch(m_endianess) {
	case 0: // big endian
	    m_outputStream.write((byte) (v >> 8));
	    m_outputStream.write((byte) (v >> 0));
	    break;
	case 1: // little endian
	    m_outputStream.write((byte) (v >> 0));
	    m_outputStream.write((byte) (v >> 8));
	    break;
	}
	m_written += 2;
    }

    public void writeInt(int v) throws IOException {
	switch(m_endianess) {
	case 0: // big endian
	    // Example: 0x01020304 is written as 01 02 03 04 here, and as 04 03 02 01 in the
	    // little-endian branch.
	    m_outputStream.write((byte) (v >> 24));
	    m_outputStream.write((byte) (v >> 16));
	    m_outputStream.write((byte) (v >>  8));
	    m_outputStream.write((byte) (v >>  0));
	    break;
	case 1: // little endian
	    m_outputStream.write((byte) (v >>  0));
	    m_outputStream.write((byte) (v >>  8));
	    m_outputStream.write((byte) (v >> 16));
	    m_outputStream.write((byte) (v >> 24));
	    break;
	}
	m_written += 4;
    }

    public void writeLong(long v) throws IOException {
	switch(m_endianess) {
	case 0: // big endian
	    m_outputStream.write((byte) (v >> 56));
	    m_outputStream.write((byte) (v >> 48));
	    m_outputStream.write((byte) (v >> 40));
	    m_outputStream.write((byte) (v >> 32));
	    m_outputStream.write((byte) (v >> 24));
	    m_outputStream.write((byte) (v >> 16));
	    m_outputStream.write((byte) (v >>  8));
	    m_outputStream.write((byte) (v >>  0));
	    break;
	case 1: // little endian
	    m_outputStream.write((byte) (v >>  0));
	    m_outputStream.write((byte) (v >>  8));
	    m_outputStream.write((byte) (v >> 16));
	    m_outputStream.write((byte) (v >> 24));
	    m_outputStream.write((byte) (v >> 32));
	    m_outputStream.write((byte) (v >> 40));
	    m_outputStream.write((byte) (v >> 48));
	    m_outputStream.write((byte) (v >> 56));
	    break;
	}
	m_written += 8;
    }

    public void writeFloat(float v) throws IOException {
	// writeInt already adds 4 to m_written, so no count is added here.
	writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException {
	writeLong(Double.doubleToLongBits(v));
    }

    public int size() {
	return m_written;
    }
}
