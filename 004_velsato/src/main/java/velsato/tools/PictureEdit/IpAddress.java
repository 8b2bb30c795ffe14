/*
 * Holds an IPv4 address as exactly four bytes, parsing it from delimited text and formatting it
 * back with dots. Text goes through parse, which rejects bad input with ParseFailureException.
 * setData enforces the four-byte length for byte arrays.
 */
package velsato.tools.PictureEdit;

import java.util.StringTokenizer;

/**
 * Simple holder for IP address values.
 */
public final class IpAddress extends BinaryValue {

    /**
     * Construct from string.
     */
    public IpAddress(String byte_Data) throws ParseFailureException {
        super(byte_Data);
    }

    /**
     * Construct from array of bytes.
     */
    public IpAddress(byte[] bData) throws ParseFailureException {
        super(bData);
    }

    /**
     * Validate array length.
     */
    @Override
    public final void setData(byte[] data) throws ParseFailureException {
        // Null and arrays of any other length are rejected, so data set through here always has
        // four entries.
        if ((data == null) || (data.length != 4)) {
            throw new ParseFailureException("Not a valid IP address.");
        }
        this.data = data;
    }

    /**
     * Override to validate IP address.
     */
    @Override
    public final byte[] parse(String byte_Data) throws ParseFailureException {
        byte[] bytes;
        bytes = parseBytes(byte_Data);
        if (bytes == null) {
            throw new ParseFailureException("Not a valid IP address: " + byte_Data);
        }
        return bytes;
    }

    /**
     * Parse bytes, return null on invalid format or values.
     */
    private static byte[] parseBytes(String byte_Data) {
        // The whole string must be four groups of one to three digits separated by ':', '-' or
        // '.', and the separators may be mixed. "10-0.0:1" passes, while "1.2.3" does not.
        if (!byte_Data.matches("(([0-9]{1,3}[:\\-\\.]){3})([0-9]{1,3})")) {
            return null;
        }
        byte[] data = new byte[4];
        int index = 0;
        int num;
        StringTokenizer st = new StringTokenizer(byte_Data, ":-.");

        while (st.hasMoreTokens()) {
            num = Integer.parseInt(st.nextToken());
            if ((num < 0) || (num > 255)) {
                return null;
            }
            // Values above 127 wrap to negative bytes, so 200 is stored as -56. formatBytes masks
            // with 0xFF to print 200 again.
            data[index] = (byte) (num & 0xff);
            index += 1;
        }

        return data;
    }

    /**
     * Format bytes, return null on invalid data.
     */
    private static String formatBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        String strData = "";

        for (int c = 0; c < data.length - 1; c++) {
            strData += String.valueOf(data[c] & 0xFF) + ".";
        }
        return strData + String.valueOf(data[data.length - 1] & 0xFF);
    }

    @Override
    public final String toString() {
        return formatBytes(data);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof IpAddress) {
            IpAddress value = (IpAddress) obj;
            byte[] valbyte = data;
            byte[] objbyte = value.data;

            // An address whose data is null is unequal to any other instance, even one whose data
            // is also null.
            if (valbyte == null || objbyte == null || valbyte.length != objbyte.length) {
                return false;
            }

            for (int i = 0; i < valbyte.length; i++) {
                if (valbyte[i] != objbyte[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
