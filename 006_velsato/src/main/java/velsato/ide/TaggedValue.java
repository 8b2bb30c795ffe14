package velsato.ide;

/** 
 * A byte type together with an int value.
 */
public final class TaggedValue {
	public byte type;
	public int value;

	/** 
	 * Constructor just sets type and value.
	 * @param t - type of data
	 * @param v - value of data
	 */
	public TaggedValue(byte t, int v) {
		type = t;
		value = v;
	}

	/**
	 * @return string representation of the object.
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		// The byte is widened with its sign, so a negative type prints as a negative int; type
		// appears in hex and in decimal.
		return ByteCodec.intToHex((int) type, 4) + " (" + ByteCodec.intToSpacePadded(type, 4) + ")" + "   0x" + ByteCodec.intToHex(value, 4);
	}
}
