/*
 * Converts between Java primitives and big-endian byte arrays, formats ints as padded hex, binary
 * or decimal text, splits method descriptors into type strings, and reads and writes
 * length-prefixed modified UTF-8 strings. The primitive-to-bytes methods write into the static
 * buffers below and return those same arrays, so each result is overwritten by the next call of
 * the same width and must be consumed or copied first. The bytes-to-primitive methods delegate to
 * private helpers that read at offset 0.
 */
package velsato.ide;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UTFDataFormatException;

public final class ByteCodec {
	
	/**
	 * Returned by shortToBytes; intBuffer serves intToBytes and floatToBytes, longBuffer serves
	 * longToBytes and doubleToBytes.
	 */
	private static final byte[] shortBuffer = new byte[2];
	private static final byte[] intBuffer = new byte [4];
	private static final byte[] longBuffer = new byte [8];

	
	public ByteCodec() {
	}
	
	/**
	 * Most significant byte first, e.g. 0x12345678 gives {0x12, 0x34, 0x56, 0x78}; the byte cast
	 * keeps only the low eight bits, so the sign-extending shift does no harm.
	 */
	public static final byte[] intToBytes(int value){
		intBuffer[0] = (byte)((value & 0xff000000) >> 24);
		intBuffer[1] = (byte)((value & 0x00ff0000) >> 16);
		intBuffer[2] = (byte)((value & 0x0000ff00) >>  8);
		intBuffer[3] = (byte)((value & 0x000000ff) >>  0);

		return intBuffer;
	}
	
	/**
	 * Encodes the IEEE bit pattern, e.g. 1.0f is 0x3F800000 and gives {0x3F, 0x80, 0x00, 0x00}.
	 */
	public static final byte[] floatToBytes(float value){
		int intRep = Float.floatToIntBits(value);
		intBuffer[0] = (byte)((intRep & 0xff000000) >> 24);
		intBuffer[1] = (byte)((intRep & 0x00ff0000) >> 16);
		intBuffer[2] = (byte)((intRep & 0x0000ff00) >>  8);
		intBuffer[3] = (byte)((intRep & 0x000000ff) >>  0);

		return intBuffer;
	}	
	
	/**
	 * Only the low 16 bits are kept, e.g. 0x12345 gives {0x23, 0x45}.
	 */
	public static final byte[] shortToBytes(int value){
		shortBuffer[0] = (byte)((value & 0x0000ff00) >>  8);
		shortBuffer[1] = (byte)((value & 0x000000ff) >>  0);

		return shortBuffer;
	}
	
	public static final byte[] longToBytes(long value){
		longBuffer[0] = (byte)((value & 0xff00000000000000L) >> 56);
		longBuffer[1] = (byte)((value & 0x00ff000000000000L) >> 48);
		longBuffer[2] = (byte)((value & 0x0000ff0000000000L) >> 40);
		longBuffer[3] = (byte)((value & 0x000000ff00000000L) >> 32);
		longBuffer[4] = (byte)((value & 0x00000000ff000000L) >> 24);
		longBuffer[5] = (byte)((value & 0x0000000000ff0000L) >> 16);
		longBuffer[6] = (byte)((value & 0x000000000000ff00L) >>  8);
		longBuffer[7] = (byte)((value & 0x00000000000000ffL) >>  0);

		return longBuffer;
	}
	
	/**
	 * Same layout as longToBytes, applied to the bit pattern from doubleToLongBits.
	 */
	public static final byte[] doubleToBytes(double value){
		long longRep = Double.doubleToLongBits(value);
		longBuffer[0] = (byte)((longRep & 0xff00000000000000L) >> 56);
		longBuffer[1] = (byte)((longRep & 0x00ff000000000000L) >> 48);
		longBuffer[2] = (byte)((longRep & 0x0000ff0000000000L) >> 40);
		longBuffer[3] = (byte)((longRep & 0x000000ff00000000L) >> 32);
		longBuffer[4] = (byte)((longRep & 0x00000000ff000000L) >> 24);
		longBuffer[5] = (byte)((longRep & 0x0000000000ff0000L) >> 16);
		longBuffer[6] = (byte)((longRep & 0x000000000000ff00L) >>  8);
		longBuffer[7] = (byte)((longRep & 0x00000000000000ffL) >>  0);

		return longBuffer;
	}	
	
	/**
	 * Result lies in 0..65535, e.g. {0xFF, 0xFE} gives 65534; needs at least two bytes.
	 */
	public static final int bytesToUnsignedShort(byte[] bytes){
		return unsignedShortAt(bytes, 0);
	}
	
	private static int unsignedShortAt(byte[] bytes, int pos){
		// Masking with 0xff stops a negative byte from sign-extending over the upper bits.
		return (0xff & bytes[pos + 0]) << 8
				| (0xff & bytes[pos + 1]);
	}
	
	public static final int bytesToInt(byte[] bytes){
		return intAt(bytes, 0);
	}
	
	
	/**
	 * The top byte shifted by 24 supplies the sign, so {0xFF, 0xFF, 0xFF, 0xFE} gives -2.
	 */
	private static int intAt(byte[] bytes, int pos){
		return (0xff & bytes[pos + 0]) << 24
				| (0xff & bytes[pos + 1]) << 16
				| (0xff & bytes[pos + 2]) << 8
				| (0xff & bytes[pos + 3]);
	}
	
	public static final long bytesToLong(byte[] bytes){
		return longAt(bytes, 0);
	}
	
	private static long longAt(byte[] bytes, int pos){
		// Each byte is widened to long before shifting; an int shift by 56 would act as a shift by
		// 24.
		return ((long) (0xff & bytes[pos + 0]) << 56)	
			| ((long) (0xff & bytes[pos + 1]) << 48)
			| ((long) (0xff & bytes[pos + 2]) << 40)
			| ((long) (0xff & bytes[pos + 3]) << 32)
			| ((long) (0xff & bytes[pos + 4]) << 24)		
			| ((long) (0xff & bytes[pos + 5]) << 16)
			| ((long) (0xff & bytes[pos + 6]) <<  8)
			| ((long) (0xff & bytes[pos + 7])      );
	}

	/**
	 * Helper to split a method descriptor into an array: the return type first,
	 * followed by the parameter types.
	 */
	public static final String[] splitDescriptor(String fieldDescriptor) {

		// A descriptor without ')' cannot be split into parameters and return type.
		if (fieldDescriptor.indexOf(')') == -1) {
			String errMsg = BctResources.getMessage("linker.utilities.split.mismatch");
			errMsg += " (desc='" + fieldDescriptor + "')";
			throw new IllegalStateException(errMsg);
		}
		// Drops the leading '(' and splits at ')': "(ILjava/lang/String;[J)V" gives parameters
		// "ILjava/lang/String;[J" and return "V", which becomes the first element of the result.
		String[] s = fieldDescriptor.substring(1).split("\\)");
		String[] sa = new String[] { s[1] };
		int start = 0;

		// parameter descriptor parsing
		boolean in = false;
		for (int ip = 0; ip < s[0].length(); ip++) {
			switch (s[0].charAt(ip)) {

			// simple type
			case 'B':
			case 'C':
			case 'S':
			case 'Z':
			case 'I':
			case 'F':
			case 'J':
			case 'D':
				// Inside a class name a primitive letter such as the 'S' of "String" is ordinary
				// text; otherwise control falls through to store the type.
				if (in)
					continue;

			case ';':
				// extend array by one slot and store the
				// class/simple type
				String[] tmp = new String[sa.length + 1];
				System.arraycopy(sa, 0, tmp, 0, sa.length);
				sa = tmp;
				// Takes everything from start, so array prefixes are kept: the example yields
				// {"V", "I", "Ljava/lang/String;", "[J"}.
				sa[sa.length - 1] = s[0].substring(
						start, ip + 1);
				in = false;
				start = ip + 1;
				break;
			// Marks that the following characters belong to a class name until the closing ';'.
			case 'L':
				in = true;
			}
		}
		return sa;
	}	
	
	/**
	 * Pads with zeros but never truncates, e.g. (255, 4) gives "00ff"; negative values give eight
	 * digits.
	 */
	public static final String intToHex(int value, int size) {

		String hex = Integer.toHexString(value);
		while (hex.length() < size)
			hex = "0" + hex;

		return hex;
	}

	public static final String byteToBinary(byte byteValue, int size) {
		// The 0xff mask keeps a negative byte from producing 32 binary digits.
		return intToBinary(0xff & ((byte) byteValue), size);
	}
	
	
	public static final String intToBinary(int value, int size) {

		String bin = Integer.toBinaryString(value);
		while (bin.length() < size)
			bin = "0" + bin;

		String _bin = "";
		// Inserts a dot before each index divisible by four, counting from the left, e.g. 5 with
		// size 8 gives "0000.0101"; a 6-digit string gives "1101.01".
		for (int i = bin.length()-1; i >= 0; i--) {
			_bin = bin.charAt(i) + "" + _bin;
			if (i % 4 == 0 && i != 0)
				_bin = "." + _bin;
		}

		return _bin;
	}	
	
	public static final String intToSpacePadded(int value, int size) {

		String valueStr = Integer.toString(value);
		while (valueStr.length() < size)
			valueStr = " " + valueStr;

		return valueStr;
	}	
	

	/**
	 * Reads a modified UTF-8 string preceded by its two-byte length.
	 */
	public static final String readModifiedUtf(BufferedInputStream is) throws IOException {

		// Used for readFully, which blocks until all bytes arrive or throws EOFException.
		DataInputStream in = new DataInputStream(is);
		byte[] lenBuffer = new byte[2];
		in.readFully(lenBuffer);
		// The prefix counts encoded bytes, not characters.
		int length = bytesToUnsignedShort(lenBuffer);
		StringBuffer modifiedUtf = new StringBuffer (length);
		byte[] utf = new byte[length];
		int ip = 0;

		in.readFully(utf, 0, length);

		while (ip < length) {
			int c = utf[ip] & 0xFF;
			int aux;
			// The high nibble gives the sequence length: 0 to 7 one byte, 12 and 13 two, 14 three;
			// continuation bytes (8 to 11) and 15 as a lead byte are rejected.
			switch (c >> 4) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				// 0xxxxxxx
				ip++;
				modifiedUtf.append((char) c);
				break;
			case 12:
			case 13:
				// 110x xxxx 10xx xxxx
				ip += 2;
				// Ensures the continuation bytes lie inside the declared length.
				if (ip > length)
					throw new UTFDataFormatException();
				aux = utf[ip - 1];
				if ((aux & 0xC0) != 0x80)
					throw new UTFDataFormatException();
				// E.g. C3 A9 gives (0x03 << 6) | 0x29 = 0xE9; C0 80 decodes to U+0000.
				modifiedUtf.append((char) (((c & 0x1F) << 6)
						| (aux & 0x3F)));
				break;
			case 14:
				// 1110 xxxx 10xx xxxx 10xx xxxx
				ip += 3;
				if (ip > length)
					throw new UTFDataFormatException();
				aux = utf[ip - 2];
				int aux2 = utf[ip - 1];
				if ((aux & 0xC0) != 0x80 || (aux2 & 0xC0) != 0x80)
					throw new UTFDataFormatException();
				modifiedUtf
						.append((char) (((c & 0x0F) << 12)
								| ((aux & 0x3F) << 6) | ((aux2 & 0x3F) << 0)));
				break;
			default:
				throw new UTFDataFormatException();
			}
		}
		return new String (modifiedUtf);
	}


	/**
	 * Sizes the output first; U+0000 takes the two-byte branch and becomes C0 80, and each
	 * surrogate of a pair is encoded separately as three bytes.
	 */
	public static final byte[] toModifiedUtf8Bytes(String str) throws IOException {
		int strLen = str.length();
		int utfLen = 0;
		int c, count = 0;
		char[] strBuff = new char[strLen];
		str.getChars(0, strLen, strBuff, 0);

		for (int i = 0; i < strLen; i++) {
			c = strBuff[i];
			if ((c >= 0x0001) && (c <= 0x007F))
				utfLen++;
			else if (c > 0x07FF)
				utfLen += 3;
			else
				utfLen += 2;
		}
		// The byte count must fit the two-byte length prefix.
		if (utfLen > 0xFFFF)
			throw new UTFDataFormatException();

		byte[] out = new byte[utfLen + 2];
		// Big-endian prefix, matching what readModifiedUtf reads.
		out[count++] = (byte) ((utfLen >>> 8) & 0xFF);
		out[count++] = (byte) ((utfLen >>> 0) & 0xFF);

		for (int i = 0; i < strLen; i++) {
			c = strBuff[i];
			if ((c >= 0x0001) && (c <= 0x007F))
				out[count++] = (byte) c;
			else if (c > 0x07FF) {
				out[count++] = (byte) (0xE0 | ((c >> 12) & 0x0F));
				out[count++] = (byte) (0x80 | ((c >> 6) & 0x3F));
				out[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
			} else {
				out[count++] = (byte) (0xC0 | ((c >> 6) & 0x1F));
				out[count++] = (byte) (0x80 | ((c >> 0) & 0x3F));
			}
		}
		return out;
	}
	
	


	/**
	 * Writes a length-prefixed modified UTF-8 string and returns the number of bytes written.
	 */
	public static final int writeModifiedUtf(String value, BufferedOutputStream os) throws IOException {

		byte[] modifiedUtf = toModifiedUtf8Bytes(value);
		os.write(modifiedUtf);

		// The count includes the two prefix bytes; the stream is not flushed here.
		return modifiedUtf.length;
	}
	
	
}
