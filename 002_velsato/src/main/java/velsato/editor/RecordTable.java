package velsato.editor;

import java.util.Hashtable;

/**
 * A <code>RecordTable</code> is a container for read DS-II option records 
 * according to the DS-II specification.
 * This class does no format check on the stored data.
 */
public final class RecordTable {


	/** Container for record entries */
	private Hashtable entries = null;
	
	/**
	 * Create an empty table.
	 */
	public RecordTable(){
		entries = new Hashtable();
	}
	
	/**
	 * Remove the given record from this table.
	 */
	public final void removeRecord(byte identifier) {
		// Keys are Byte objects. putRecord autoboxes its byte the same way, so the keys match.
		entries.remove(new Byte(identifier)); 
	}
	
	/**
	 * Test for existence of the given record in this table.
	 */
	private boolean hasRecord(byte identifier) {
		return entries.containsKey(new Byte((byte)identifier)); 
	}
	
	/**
	 * Retrieve data content of the given record in this table.
	 * @return data array, null if nonexistent
	 */
	public final byte[] getRecordData(byte identifier) {
		byte[] result = null;
		if(hasRecord(identifier)){
			// The cast autoboxes to Byte, the key type used by putRecord.
			RecordEntry record = (RecordEntry)entries.get((byte)identifier);
			result = record.data;
		}
		return result;
	}

	/**
	 * Put data content of the given record in this table.
	 */
	public final void putRecord(byte identifier, byte[] data) {
		// The length is stored in one byte, so data must hold at most 255 bytes; a length of 256
		// is stored as 0.
		RecordEntry entry = new RecordEntry(this, identifier, (byte)data.length, data);
		entries.put(identifier, entry);
	}

	/**
	 * Copy a part of the given array.
	 * @param amount number of bytes to copy
	 * @param source index of the first byte to copy
	 * @param data array to copy from
	 */
	private static byte[] copySlice(int amount, int source, byte[] data) {
		byte[] slice = new byte[amount];
		for(int i=0; i<amount; i++)
			slice[i] = data[source+i];
		return slice;
	}
	
	/**
	 * Parse DS-II records contained in a DS-II message.
	 * This function injects parsed record into the table.
	 * @param buffer to parse
	 */
	public final void parseRecords(byte[] buffer) {
		byte identifier, length;
		// Skips the four header bytes that serialize writes first.
		int i=4;
		// Parsing stops at a 0xFF identifier or at the end of the buffer, whichever comes first.
		while(i < buffer.length && buffer[i] != (byte)0xFF){
			// An identifier with no length byte after it is dropped.
			if(i + 1 >= buffer.length)
				break;
			identifier = buffer[i++];
			length = buffer[i++];
			// The length byte is read unsigned, giving 0 to 255.
			int amount = length & 0xFF;
			// A record whose data runs past the buffer stops parsing; records read before it stay
			// in the table.
			if(amount > buffer.length - i)
				break;
			putRecord(identifier, copySlice(amount, i, buffer));
			i+= amount;
		}
	}

	/**
	 * Serialize a DS-II options record containing the stored entries.
	 * The record is terminated by a 0xFF byte.
	 * @return serialized record
	 */
	public final byte[] serialize() {
		// The size is fixed at 312. The header, all entries and the terminator must fit, or an
		// ArrayIndexOutOfBoundsException is thrown. Unused bytes stay zero.
		byte[] buffer = new byte[312]; 
		buffer[0] = (byte)0x63;
		buffer[1] = (byte)0x82;
		buffer[2] = (byte)0x53;
		buffer[3] = (byte)0x63;
		int i=4;
		// Hashtable iteration order is unspecified, so the order of records in the output may
		// vary.
		for(java.util.Iterator i1 = entries.values().iterator(); i1.hasNext();){
			RecordEntry entry = (RecordEntry) i1.next();
			buffer[i++] = entry.tag;
			buffer[i++] = entry.length;
			for(int j=0; j<(entry.length & 0xFF); j++)
				buffer[i++] = entry.data[j];
		}
		buffer[i] = (byte)0xFF;
		return buffer;
	}
	
	
	
}
