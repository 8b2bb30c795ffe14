package velsato.editor;

/**
 * One Record entry in a DS-II options reoord. 
 * Entries are wrapping data contents.
 */
public final class RecordEntry {

	public byte tag;
	public byte length;
	public byte[] data;

	/**
	 * RecordTable passes data.length cast to a byte as the length.
	 */
	public RecordEntry(RecordTable table, byte tag, byte length, byte[] data) {
		this.tag = tag;
		this.length = length;
		this.data = data;
	}

}
