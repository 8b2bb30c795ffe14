package velsato.ide;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class can be used to encode a set of name-value pairs in TLV format. 
 *
 */
public final class TlvWriter {
	/** the set of TLV-encoded values to encode. */
	public List entries = new Vector();

	/** denotes if the TLV entry tags are encoded in one or two bytes. */
	private boolean twoByteTag = false;

	/**
	 * Creates a new TlvWriter using a one byte tag.
	 * @see #TlvWriter(int)
	 */
	public TlvWriter() {
		this(1);
	}

	/**
	 * Creates a new TlvWriter using the specified length for the 
	 * tag. Must be 1 or 2 bytes.
	 * @param t The length of the tag in bytes (either 1 or 2).
	 */
	public TlvWriter(int t) {
		// Only 1 and 2 are accepted; the choice fixes the tag width of every entry this writer
		// encodes.
		if ((t < 1) || (t > 2)) throw new IllegalArgumentException("illegal tag length: " + t);
		twoByteTag = (t == 2);
	}

	/**
	 * Adds an integer to the TlvWriter
	 * @param tag the tag of this entry
	 * @param value the int to add
	 */
	public final void addInt(int tag, int value) {
		entries.add(new TlvEntry(this, tag, Integer.valueOf(value)));
	}

	/**
	 * Adds a byte to the TlvWriter
	 * @param tag the tag of this entry
	 * @param value the byte to add
	 */
	public final void addByte(int tag, int value) {
		entries.add(new TlvEntry(this, tag, Byte.valueOf((byte) value)));
	}

	/**
	 * adds a string to the TlvWriter
	 * @param tag the tag of this entry
	 * @param value the string to be added
	 */
	public final void addString(int tag, String value) {
		entries.add(new TlvEntry(this, tag, value));
	}

	/**
	 * creates a tlv byte-array from the
	 * contained entries.
	 * @return a tlv byte-array
	 */
	public final byte[] toBytes() {
		byte[] result;
		// The output starts as the end marker, one 0xff byte per tag byte. Entries are then put in
		// front of it, so it stays last. With no entries only the marker is returned.
		if (twoByteTag) {
			result = new byte[2];
			result[0] = (byte) 0xff;
			result[1] = (byte) 0xff;
		} else {
			result = new byte[1];
			result[0] = (byte) 0xff;
		}

		// Sort a copy so the public entries list keeps its insertion order.
		List sortedEntries = new Vector(entries);
		// TlvEntry orders by descending tag and each entry is prepended, so tags come out
		// ascending: tags 3, 1, 2 yield 1, 2, 3, then the marker. Equal tags come out in reverse
		// insertion order.
		Collections.sort(sortedEntries);

		Iterator iter = sortedEntries.iterator();
		while (iter.hasNext()) {
			TlvEntry entry = (TlvEntry) iter.next();

			byte[] current = entry.encode();
			byte[] buf = new byte[current.length + result.length];
			System.arraycopy(current, 0, buf, 0, current.length);
			System.arraycopy(result, 0, buf, current.length, result.length);
			result = buf;
		}
		return result;
	}

    /**
     * Returns <code>true</code>, if the given TlvWriter
     * encodes the tag of its TlvEntry in a two byte format
     * @return <code>true</code>, if this is the case
     */
	public static boolean isTwoByteTag(TlvWriter tlvWriter) {
		return tlvWriter.twoByteTag;
	}
}
