package velsato.tools.MelodyEdit;

import java.util.StringTokenizer;

/**
 * This class represents a binary MAC address.
 * <P>
 * 
 */
public final class MacAddress extends BinaryValue {

	/** 
	 * Initializes a new instance with the specified byte array.
	 * <P>
	 * @param bytes A byte array representing an address.
	 * 	
	 * @throws InvalidAddressException If {@code bytes} does not represent a 
	 * valid MAC address.
	 * 
	 * @see #setBytes(byte[])
	 */
	public MacAddress(byte[] bytes) throws InvalidAddressException {
		super(bytes);
	}
	
	/** 
	 * Initializes a new instance by parsing {@code address}.
	 * <P>
	 * @param address A valid address.
	 * 	
	 * @throws InvalidAddressException If {@code address} is {@code null} or not 
	 * valid.
	 * 
	 * @see #toBytes(String)
	 */
	public MacAddress(String address) throws InvalidAddressException {
		super(address);
	}

	@Override
	public final void setBytes(byte[] bytes) throws InvalidAddressException {
		
		if (bytes == null || bytes.length != 6) {
			throw new InvalidAddressException("Not a valid MAC address");
		}
	}

	@Override
	public final byte[] toBytes(String address) throws InvalidAddressException {
		// Unparsable text is reported as InvalidAddressException, with the rejected string in the
		// message.
		byte[] bytes = parseAddress(address);

		if (bytes == null) {
			throw new InvalidAddressException(
					"Not a valid MAC address: " + address);
		}

		return bytes;
	}
	
	/**
	 * Tries to parse {@code stringrep} as a MAC address.
	 * <P>
	 * The format is {@code hexnumber{1,2}(:|-|.){5}hexnumber{1,2}}.
	 * 
	 * @param stringrep A string representation of a MAC address.
	 * 
	 * @return The parse result, or {@code null} if the target does not 
	 * represent a valid MAC address.
	 */
	private static byte[] parseAddress(String stringrep) {
		
		// Accepts six groups of one or two hex digits separated by ':', '-' or '.'. Separators may
		// be mixed, as in "0:1A-2b.3C:4:5".
		if(stringrep.matches("(([a-fA-F0-9]{1,2}(:|-|\\.)){5})([a-fA-F0-9]{1,2})")) {
			int idx=0;
			byte [] bytes=new byte[6];
			// The regex has already guaranteed exactly six non-empty tokens, so idx stays within 0
			// to 5.
			StringTokenizer tok = new StringTokenizer(stringrep, ":-.");
			while(tok.hasMoreTokens()) {
				// Each token is at most two hex digits, so the value fits in 0 to 255 before the
				// cast to byte.
				bytes[idx]=(byte)(Integer.parseInt(tok.nextToken(), 16)&0xFF);
				idx++;
			}
			return bytes;
		}
		return null;
	}
	
	/**
	 * Formats the specified MAC address.
	 * 
	 * @param bytes
	 *            A MAC address.
	 * 
	 * @return A string representation of {@code bytes}.
	 */
	private static String format(byte[] bytes) {
		// A null address formats as null.
		if (bytes == null) {
			return null;
		} else {
			String format = "";
			for (int i = 0; i < bytes.length-1; i++) {
				// Bytes below 16 get a leading zero, so 0x0A prints as "0a". A full address looks
				// like "00:0a:ff:10:01:02" in lowercase.
				if((bytes[i]&0xFF)<16) {
					format += "0";
				}
				format += Integer.toHexString(bytes[i]&0xFF)+":";
			}
			if((bytes[bytes.length-1]&0xFF)<16) {
				format += "0";
			}
			format += Integer.toHexString(bytes[bytes.length-1]&0xFF);
			return format;
		}
	}
	
	@Override
	public final String toString() {
		return format(data);
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		} else if (obj instanceof MacAddress) {
			MacAddress other = (MacAddress) obj;
			byte[] bytes_this = this.data;
			byte[] bytes_other = other.data;

			// An address without data never equals another instance, even one that also has none.
			// Otherwise lengths and every byte must match.
			if (bytes_this == null || bytes_other == null
					|| bytes_this.length != bytes_other.length) {
				return false;
			} else {
				for(int i = 0; i < bytes_this.length; i++) {
					if (bytes_this[i] != bytes_other[i]) {
						return false;
					}
				}
				return true;
			}

		} else {
			return false;
		}
	}

}
