package velsato.ide;

import java.io.UnsupportedEncodingException;

/**
 * One tag with its value already encoded as bytes; instances order by descending tag.
 */
public final class TlvEntry implements Comparable {
    /** Records the tag of this entry. */
    public int tag;

    /** Records the data belonging to this TLV entry as a byte-array. */
    public byte[] data;

    /** the owning TlvWriter */
	public final TlvWriter Instance;

    /**
     * Creates a new TlvEntry with the specified tag and value.
     * @param t the Tag of this entry.
     * @param v the value of this entry. This can be any object, but the types
     * shown in the following table are special: 
     * <UL>
     * <LI><B>Type</B></LI>
     * <LI><B>Encoding</B></LI>
     * <LI>Integer</LI>
     * <LI>4 bytes, Big-Endian ("network byte order"</LI>
     * <LI>Short</LI>
     * <LI>2 bytes, Big-Endian</LI>
     * <LI>Byte</LI>
     * <LI>1 byte</LI>
     * <LI>String</LI>
     * <LI>characters encoded with UTF-8</LI>
     * <LI>Boolean</LI>
     * <LI>one of 0x00 or 0x01</LI>
     * </UL>
     * All other types and <code>null</code> produce an empty value.
     * <BR>
     */
    public TlvEntry(TlvWriter tlvWriter, int t, Object v) {
		Instance = tlvWriter;
		// Null and any unlisted type leave the value empty, which is encoded with length 0.
		byte[] buf = new byte[0];
	
		if (v != null) {
		    if (v instanceof Integer) {
				int i = ((Integer) v).intValue();
				buf = new byte[4];
				// Big-endian: 0x01020304 becomes 01 02 03 04. Negative values keep their
				// two's-complement bytes.
				for (int j = 0; j < 4; j++) {
				    buf[3-j] = (byte)(i & 0xFF);
				    i = i >> 8;
				}
		    } else if (v instanceof Short) {
				int i = ((Short) v).intValue();
				buf = new byte[2];
				for (int j = 0; j < 2; j++) {
				    buf[1-j] = (byte)(i & 0xFF);
				    i = i >> 8;
				}
		    } else if (v instanceof Byte) {
				buf = new byte[1];
				buf[0] = ((Byte) v).byteValue();		
		    } else if (v instanceof String) {
				try {
				    buf = ((String) v).getBytes("UTF-8");
				} catch (UnsupportedEncodingException uee) {
				    // The fallback uses the platform charset, so the bytes may then differ between
				    // machines.
				    System.err.println("WARNING: UTF-8 encoding is not supported, using default.");
				    buf = ((String) v).getBytes();
				}
		    } else if (v instanceof java.lang.Boolean) {
				buf = new byte[1];
				buf[0] = ((java.lang.Boolean) v).booleanValue() ? (byte)1 : (byte)0;
	    	}
		}
		setData(t,buf);
    }

    /**
     * Sets the internal data and the tag to the given arguments.
     * @param t the new tag of this entry
     * @param b the new data of this entry
     */
    private void setData(int t, byte[] b) {
		tag = t;
		// Copies the array, so later changes to the caller's array don't reach this entry.
		data = new byte[b.length];
		System.arraycopy(b,0,data,0,b.length);
    }

    /**
     * Return a human-readable representation of this TLV-Entry.
     * @return the string representation of this TLV
     */
    @Override
    public final String toString() {
		String result = "TLVEntry [" + tag + " ("+ data.length + ") : ";			
		for (int i = 0; i < data.length; i++) {
		    result += (Integer.toHexString(0xFF & data[i]) + " ");
		}
		result += "]";
		return result;
    }

    /**
     * encodes this TlvEntry into a byte-array.
     * @return the byte-array for this TlvEntry
     */
    public final byte[] encode() {
		// Total size is the tag bytes plus 2 length bytes plus the data. A 4-byte int with a
		// one-byte tag takes 1 + 2 + 4 = 7 bytes.
		int length = data.length + 2;
		if (TlvWriter.isTwoByteTag(Instance))
		    length += 2;
		else
		    length++;
		byte[] result = new byte[length];
		int index = 0;
		if (TlvWriter.isTwoByteTag(Instance)) {
			// The tag is written high byte first. Only its low 16 bits, or its low 8 in one-byte
			// mode, survive the casts.
			result[index++] = (byte)(tag >> 8);
	    	result[index++] = (byte)(tag);
		} else {
			result[index++] = (byte)tag;
		}
		// The length is two bytes, big-endian, so only its low 16 bits are kept.
		result[index++] = (byte) ((data.length >> 8 & 0xFF));
		result[index++] = (byte) ((data.length >> 0 & 0xFF));
		System.arraycopy(data, 0, result, index,data.length);
		return result;
    }
    
    /**
     * compares this TlvEntry with another TlvEntry.
     * If both tags are the same, 0 is returned. If the given entry 
     * has a "greater" tag, then +1 is returned, else -1 is returned.
     * @param o the entry to compare to
     * @return +1, 0 or -1 if the tag is "greater", "equal" or "less" then this tags
     * @throws IllegalArgumentException, if the given argument is no TlvEntry
     */
    public final int compareTo(Object o) {
		if (o instanceof TlvEntry) {
		    TlvEntry other = (TlvEntry) o;
		    // This is the reverse of natural order: the entry with the larger tag sorts first,
		    // which the prepending in TlvWriter.toBytes relies on.
		    if (other.tag < tag)
		    	return -1;
		    else if (other.tag > tag) 
		    	return +1;
		    else
		        return 0;
		} else
	    	throw new IllegalArgumentException("Bitte nicht \u00c3\u0084ppel mit Birnen vergleichen!");
    }
}
