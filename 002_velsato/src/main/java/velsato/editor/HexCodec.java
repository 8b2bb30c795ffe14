package velsato.editor;

import java.util.Hashtable;

/**
 * HexCodec translates byte arrays to easy-to-send hexadecimal coded strings.
 */
public final class HexCodec {

	/** Table for lookup of 2-digit hex numbers mapped onto their integer value. */
	private static final Hashtable hexValues = buildHexTable();
	
	
	/**
	 * Build the lookup table of all lower case 2-digit hex numbers.
	 */
	private static Hashtable buildHexTable(){
		// Keys are the lowercase strings "00" to "ff", mapped to their values 0 to 255.
		Hashtable table = new Hashtable();
		for(int i=0; i<256; i++){
			String hex = Integer.toHexString(i);
			if(hex.length() < 2)
				hex="0"+hex;
			table.put(hex,i);
		}
		return table;
	}
	
	/**
	 * Get a byte array represented by a hexadecimal string.
	 */
	public static byte[] hexToBytes(String hexString) {
		// A null string gives an empty array, not an exception.
		if(hexString == null)
			return new byte[0];
		// An odd trailing character is ignored; "abc" yields one byte.
		byte[] array = new byte[hexString.length() / 2];
		for(int i=0; i < array.length; i++){
			String twoHex = hexString.substring(i*2, (i*2)+2);
			// Only lowercase pairs are in the table. An uppercase or non-hex pair finds no entry,
			// and unboxing it throws NullPointerException. Values 128-255 wrap to negative bytes.
			array[i] = ((Integer)hexValues.get(twoHex)).byteValue();
		}
		return array;
	}

	/**
	 * Get a string containing a hexadecimal representation of a byte array.
	 */
	public static String bytesToHex(byte[] array) {
		String out = "";
		if(array != null)
			for(byte signedValue : array){
				// Bytes are signed, so -1 becomes 255 and is written "ff".
				int value = signedValue; //Need unsigned
				if(value < 0)
					value+= 256;
				String hex = Integer.toHexString(value);
				if(hex.length() < 2)
					hex="0"+hex;
				out+= hex;
			}
		return out;
	}

}
