package velsato.editor;

import java.net.InetAddress;
import java.util.StringTokenizer;

/**
 * IP address data type.
 */
public final class IPAddressType extends BinaryCodec {

    /**
     * Constructor.
     * 
     * @param data
     *            data bytes
     * @throws InvalidAddressException
     *             input error
     */
    public IPAddressType(byte[] data) throws InvalidAddressException {
        super(data);
    }

    /**
     * Constructor.
     * 
     * @param data
     *            the address
     */
    public IPAddressType(InetAddress data) {
        // Takes the raw address bytes directly, without going through setData. An IPv6 InetAddress
        // gives 16 bytes here.
        this.data = data.getAddress();
    }

    /**
     * Constructor.
     * 
     * @param value
     *            the address string
     * @throws InvalidAddressException
     *             input error
     */
    public IPAddressType(String value) throws InvalidAddressException {
        super(value);
    }

    /**
     * Validates the input bytes.
     * 
     * @param input
     *            the input bytes
     * @throws InvalidAddressException
     *             in case of validation errors
     */
    public void setData(byte[] input) throws InvalidAddressException {
        // Only validation: input must be non-null and exactly 4 bytes long.
        if (input == null || input.length != 4) {
            throw new InvalidAddressException("Not a valid IP address.");
        }
    }

    /**
     * Decodes the string.
     * 
     * @param value
     *            address string
     * @return bytes
     * @throws InvalidAddressException
     *             input error
     */
    public byte[] decode(String value) throws InvalidAddressException {
        byte[] bytes;
        if ((bytes = parseOctets(value)) == null) {
            throw new InvalidAddressException("Not a valid IP address: "
                    + value);
        }
        return bytes;
    }

    /**
     * Checks if the string represents a valid IP address.
     * 
     * @param address
     *            the string representing a IP address
     * @return the address data or null if the input is no IP address
     */
    private static byte[] parseOctets(String address) {
        byte[] data = null;

        if (address
                .matches("(([0-9]{1,3}[:\\-\\.]){3})([0-9]{1,3})") == true) {
            String temp;
            int tempInt;
            int index = 0;
            data = new byte[4];
            StringTokenizer st = new StringTokenizer(address, ":-.");
            while (st.hasMoreTokens()) {
                temp = st.nextToken();
                tempInt = Integer.parseInt(temp);
                if (tempInt < 0 || tempInt > 255) {
                    data = null;
                    break;
                } else {
                    // Stored as a signed byte, so 200 is held as -56. formatAddress masks with
                    // 0xFF to print 200 again.
                    data[index] = (byte) (tempInt & 0x000000FF);
                }
                index++;
            }
        }

        return data;
    }

    /**
     * Formats an address byte array to a string.
     * 
     * @param address
     *            the address.
     * @return the string representation.
     */
    private static String formatAddress(byte[] address) {
        if (address == null) {
            return null;
        }

        String s = "";
        // Works for any length: 4 bytes give four dotted groups, and 16 bytes give sixteen.
        for (int i = 0; i < (address.length - 1); i++) {
            s += (String.valueOf(address[i] & 0x000000FF) + ".");
        }
        s += String.valueOf(address[(address.length - 1)] & 0x000000FF);

        return s;
    }

    /**
     * Gets the string representation of this address.
     * 
     * @return the address as string
     */
    public final String toString() {
        return formatAddress(this.data);
    }

    /**
     * Compares two IP addresses for equality.
     * 
     * @param other
     *            the other IP address
     * @return true if the other IP address equals this (the IP address bytes
     *         are equal)
     */
    public boolean equals(Object other) {
        boolean ret;
        if ((ret = (other == this))) {
            return ret;
        }
        if (other instanceof IPAddressType) {
            IPAddressType o = (IPAddressType) other;
            byte[] oBytes = o.data;
            byte[] myBytes = this.data;
            // If either side has null data, the result is false, even when both are null.
            if (oBytes != null && myBytes != null
                    && oBytes.length == myBytes.length) {
                ret = true;
                for (int i = 0; i < myBytes.length; i++) {
                    if (myBytes[i] != oBytes[i]) {
                        ret = false;
                        break;
                    }
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
