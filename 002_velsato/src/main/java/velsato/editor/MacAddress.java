package velsato.editor;

import java.util.StringTokenizer;

/**
 * A six-byte MAC address that can be built from bytes or from text.
 */
public final class MacAddress extends BinaryCodec {
    
    public MacAddress(final byte[] data) throws InvalidAddressException {
        super(data);
    }//end of constructor
    
    public MacAddress(final String macString) throws InvalidAddressException {
        super(macString);
    }//end of constructor
    
    @Override
    public final void setData(final byte[] data) throws InvalidAddressException {
        // Anything other than exactly six bytes, null included, throws InvalidAddressException.
        if(data == null || data.length != 6) {
            throw new InvalidAddressException("Not a valid MAC address");
        }//end if
    }//end of setData
    
    @Override
    public final byte[] decode(final String macString) throws InvalidAddressException {
        final byte[] d;
        if((d = parseBytes(macString)) == null) {
            throw new InvalidAddressException("Not a valid MAC address: " + macString);
        }//end if
        return d;
    }//end of decode
    
    private final static byte[] parseBytes(final String macString) {
        // Requires six groups of one or two hex digits, joined by ':', '-' or '.'. Separators may
        // be mixed, so "0:1b-2C.3:44:5" gives 00 1B 2C 03 44 05. The pattern guarantees exactly
        // six tokens, so the index never passes 5.
        if(macString.matches("(([a-fA-F0-9]{1,2}(:|-|\\.)){5})([a-fA-F0-9]{1,2})")) {
            final byte[] buffer = new byte[6];
            int i = 0;
            final StringTokenizer st = new StringTokenizer(macString, ":-.");
            while(st.hasMoreTokens()) {
                // Values up to 0xFF are stored in a signed byte. For example, "ff" becomes -1.
                buffer[i++] = (byte) (Integer.parseInt(st.nextToken(), 16) & 0xFF);
            }//end while
            return buffer;
        }//end if
        return null;
    }//end of parseBytes
    
    /**
     * Writes each byte as two lowercase hex digits separated by colons, for example
     * "00:1b:2c:03:44:05". A null array gives null.
     */
    public final static String format(final byte[] data) {
        if(data == null) {
            return null;
        }//end if
        String address = "";
        for(int i = 0; i < data.length - 1; i++) {
            if((data[i] & 0xFF) < 0x10) {
                address += "0";
            }//end if
            address += Integer.toHexString(data[i] & 0xFF) + ":";
        }//end for
        if((data[data.length - 1] & 0xFF) < 0x10) {
            address += "0";
        }//end if
        address += Integer.toHexString(data[data.length - 1] & 0xFF);
        return address;
    }//end of format
    
    @Override
    public final String toString() {
        return format(data);
    }//end of toString
    
    @Override
    public final boolean equals(final Object obj) {
        byte[] myData, otherData;
        if(obj == this) {
            return true;
        }//end if
        if(obj instanceof MacAddress) {
            final BinaryCodec other = (MacAddress) obj;
            myData = this.data;
            otherData = other.data;
            if(myData == null || otherData == null || myData.length != otherData.length) {
            		return false;
            }//end if
            // Addresses are equal when their bytes are equal, compared one by one. A null array on
            // either side is never equal.
            for(int i = 0; i < myData.length; i++) {
                if(myData[i] != otherData[i]) {
                		return false;
                }//end if
            }//end for
            return true;
        }//end if
        return false;
    }//end of equals
}//end of class
