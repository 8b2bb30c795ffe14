package velsato.ide;

/**
 * The CRC-32 of the jcar and jcbi archives, one byte at a time: start with 0xFFFFFFFF, feed every
 * byte through {@link #update} and invert the result (the same value as java.util.zip.CRC32).
 */
public final class Checksum {

	private static final int[] table = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++)
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			table[n] = c;
		}
	}

	private Checksum() {
	}

	/**
	 * Returns the running checksum crc extended by the low eight bits of b.
	 */
	public static int update(int crc, int b) {
		return table[(crc ^ b) & 0xff] ^ (crc >>> 8);
	}
}
