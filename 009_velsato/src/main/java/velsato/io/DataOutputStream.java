package velsato.io;

import java.io.IOException;

/**
 * Abstract base for writing primitive values as bytes in a chosen order. Instances come from the
 * createDataOutputStream factories, which wrap an existing OutputStream.
 */
public abstract class DataOutputStream extends OutputStream {

    /** Data coding in most significant byte first notation */
    public static final int BIG_ENDIAN = 0;
    /** Data coding in least significant byte first notation */
    public static final int LITTLE_ENDIAN = 1;

    /**
     * Rejects a null stream and any endianess other than BIG_ENDIAN or LITTLE_ENDIAN, so the
     * generic writer only ever gets one of the two.
     */
    public static DataOutputStream createDataOutputStream(OutputStream out, int endianess) {
        if (out == null) {
            throw new NullPointerException("stream may not be null");
        }

        if (endianess != BIG_ENDIAN && endianess != LITTLE_ENDIAN) {
            throw new IllegalArgumentException("illegal endianess value");
        }

        return new GenericDataOutputStream(out, endianess);
    }

    /**
     * Defaults to big-endian, the same default as DataInputStream.createDataInputStream, so values
     * written and read through the one-argument factories come back in the same order.
     */
    public static DataOutputStream createDataOutputStream(OutputStream out) {
        if (out == null) {
            throw new NullPointerException("stream may not be null");
        }

        return new GenericDataOutputStream(out, BIG_ENDIAN);
    }

    // Methods
    // ************************************************************************

    /**
     * Writes a boolean to the underlying output stream as a 1-byte value. The
     * value true is written out as the value (byte)1; the value false is
     * written out as the value (byte)0.
     *
     * @param value
     *            a boolean value to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeBoolean(boolean value) throws IOException;

    /**
     * Writes a char to the underlying output stream as a 2-byte value.
     *
     * @param value
     *            a char value to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeChar(char value) throws IOException;

    /**
     * Converts the double argument to a long using the
     * doubleToLongBits method in class Double, and then writes that long value
     * to the underlying output stream as an 8-byte quantity.
     *
     * @param value
     *            a double value to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeDouble(double value) throws IOException;

    /**
     * Converts the float argument to an int using the
     * floatToIntBits method in class Float, and then writes that int value
     * to the underlying output stream as a 4-byte quantity.
     *
     * @param value
     *            a float value to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeFloat(float value) throws IOException;

    /**
     * Writes an int to the underlying output stream as four bytes.
     *
     * @param value
     *            an int to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeInt(int value) throws IOException;

    /**
     * Writes an long to the underlying output stream as eight
     * bytes.
     *
     * @param value
     *            a long to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeLong(long value) throws IOException;

    /**
     * Writes an short to the underlying output stream as two bytes.
     *
     * @param value
     *            a short to be written.
     * @exception IOException
     *            if an I/O error occurs.
     */
    public abstract void writeShort(short value) throws IOException;

    /**
     * Return the size of the DataOutputStream in Bytes.
     *
     * @return the current size of the DataOutputStream in Bytes
     */
    public abstract int size();

    /**
     * The raw byte writes are abstract here as well, so every concrete data stream has to provide
     * them.
     */
    public abstract void write(int b) throws IOException;

    public abstract void write(byte[] b) throws IOException;

    public abstract void write(byte[] b, int start, int length) throws IOException;
}
