/*
 * Models one entry of a class-file constant pool and the pool as a whole. readEntries builds the
 * array in two passes: first it reads each entry from the stream by tag, then resolveRefs turns
 * raw indices into object links and numeric values, so every slot exists before any link is made.
 * Long and Double entries take two slots, the second holding a tag-0 continuation entry.
 * getUtf8Value counts uses, and assignIndices relies on those counts when it renumbers the pool,
 * so those calls must come first; getIndex then reports either the original or the renumbered
 * index.
 */
package velsato.ide;

import java.io.DataInput;
import java.io.IOException;

public final class ConstantPoolEntry {
	/**
	 * TAG_NAMES and TAG_SIZES are both indexed by tag. In TAG_SIZES, -1 marks a Utf8 string, 1 and
	 * 2 count unsigned shorts, 4 marks an eight-byte value split over two entries, and 0 marks
	 * tags that cannot be read from the stream.
	 */
	public static final String[] TAG_NAMES = { "cont.", "Utf8", null, "Integer", "Float", "Long", "Double", "Class", "String", "Fieldref", "Methodref", "InterfaceMethodref", "NameAndType"};

	public static final int[] TAG_SIZES = { 0, -1, 0, 2, 2, 4, 4, 1, 1, 2, 2, 2, 2};

	public byte tag;
	private int firstIndex = 0;
	private int secondIndex = 0;

	public int value = 0;

	public ConstantPoolEntry firstRef = null;

	public ConstantPoolEntry secondRef = null;

	public String utf8Value = null;

	public int mark = 0;

	public int useCount = 0;

	private int originalIndex = -1;

	private ConstantPoolEntry alias = null;

	public boolean resolved = false;

	public int slot = 0;

	private int assignedIndex = -1;

	public short tagShort;

	public int length = 0;

	public int depth = 0;

	public ConstantPoolEntry nextRef = null;

	public ConstantPoolEntry prevRef = null;
	/** Low and high part of the pool indices written for an unresolved reference. */
	public int offsetLow = 0;
	public int offsetHigh = 0;

	private ConstantPoolEntry(DataInput in,
							  int originalIndex) throws IOException, ConfigurationException {
		tag = in.readByte();
		if (tag > 12 || tag < 0)
			throw new ConfigurationException(Messages.getMessage("error.in.classformat")+"\ntag>12: "+tag);
		if (TAG_NAMES[tag]==null) throw new ConfigurationException(Messages.getMessage("error.in.classformat")+"\nname["+tag+"]==null !");
		tagShort = (short) tag;
		// Tag 0 has size 0 and falls to the default case, so a continuation entry can only be
		// created by readEntries and never read from input.
		switch (TAG_SIZES[tag]) {
			case -1:
				utf8Value = in.readUTF();
				break;
			case 1:
				firstIndex = in.readUnsignedShort();
				break;
			case 2:
				firstIndex = in.readUnsignedShort();
				secondIndex = in.readUnsignedShort();
				break;
			case 4:
				firstIndex = in.readShort();
				secondIndex = in.readShort();
				break;
			default:
				throw new ConfigurationException(Messages.getMessage("error.in.classformat"));
		}
		// assignedIndex starts out equal to the original index and changes only in assignIndices.
		this.originalIndex = originalIndex;
		assignedIndex = originalIndex;
	}

	public ConstantPoolEntry(byte tag,
							 int firstIndex,
							 int secondIndex,
							 ConstantPoolEntry firstRef,
							 ConstantPoolEntry secondRef,
							 int originalIndex) {
		this.tag = tag;
		tagShort = (short) tag;
		this.firstIndex = firstIndex;
		this.secondIndex = secondIndex;
		this.firstRef = firstRef;
		this.secondRef = secondRef;
		this.originalIndex = originalIndex;
		assignedIndex = originalIndex;
	}

	public ConstantPoolEntry(String utf8Value, int originalIndex) {
		tag = (byte) 1;
		tagShort = this.tag;
		this.utf8Value = utf8Value;
		this.originalIndex = originalIndex;
		assignedIndex = originalIndex;
	}

	/**
	 * Every call counts as a use, and assignIndices drops Utf8 entries whose count is still zero.
	 */
	public String getUtf8Value() {
		useCount++;
		return utf8Value;
	}

	/**
	 * An aliased entry reports its alias's index; otherwise the flag picks the renumbered index or
	 * the original one.
	 */
	public int getIndex(boolean assignedIndex) {
		if (alias != null)
			return alias.getIndex(assignedIndex);
		if (assignedIndex)
			return this.assignedIndex;
		else
			return originalIndex;
	}

	public boolean isIndexZero() {
		if (assignedIndex == 0)
			return true;
		return false;
	}

	public static ConstantPoolEntry[] readEntries(DataInput in,
												  int numOfConstants) throws IOException,
			ConfigurationException {
		ConstantPoolEntry[] constants = new ConstantPoolEntry[numOfConstants];
		for (int i = 1; i < numOfConstants; i++) {
			constants[i] = new ConstantPoolEntry(in, i);
			if (TAG_SIZES[constants[i].tag] == 4) {

				// The continuation takes the next slot and reads the low four bytes as two shorts;
				// ++i skips that slot in the outer loop.
				constants[++i] = new ConstantPoolEntry((byte) 0, in.readShort(), in.readShort(), null, null, i);

			}
		}
		for (int i = 1; i < numOfConstants; i++) {
			constants[i].resolveRefs(constants);
		}

		return constants;
	}

	private void resolveRefs(ConstantPoolEntry[] constants) {
		switch (tag) {
			case (byte) 0:
				// The high short is shifted and the low one masked to 16 bits. Example: first
				// 0x0001, second -1 (0xFFFF) gives 0x0001FFFF.
				value = (firstIndex << 16) + (secondIndex & 0xffff);
				break;
			case (byte) 3:
				value = (firstIndex << 16) + (secondIndex & 0xffff);
				break;
			case (byte) 4:
				value = (firstIndex << 16) + (secondIndex & 0xffff);
				break;
			case (byte) 5:
				value = (firstIndex << 16) + (secondIndex & 0xffff);
				break;
			case (byte) 6:
				value = (firstIndex << 16) + (secondIndex & 0xffff);
				break;
			case (byte) 7:
				firstRef = constants[firstIndex];
				break;
			case (byte) 8:
				firstRef = constants[firstIndex];
				break;
			case (byte) 9:
				firstRef = constants[firstIndex];
				secondRef = constants[secondIndex];
				break;
			case (byte) 10:
				firstRef = constants[firstIndex];
				secondRef = constants[secondIndex];
				break;
			case (byte) 11:
				firstRef = constants[firstIndex];
				secondRef = constants[secondIndex];
				break;
			case (byte) 12:
				firstRef = constants[firstIndex];
				secondRef = constants[secondIndex];
				break;
		}
	}

	/**
	 * Renumbers compactly from 1, skipping null slots. Unused Utf8 entries get 0, so isIndexZero
	 * reports them. Example: slots [Utf8 used, Utf8 unused, Class] get 1, 0, 2, and the method
	 * returns 3, the next free index.
	 */
	public static int assignIndices(ConstantPoolEntry[] constants) {
		int index = 1;
		for (int i = 1; i < constants.length; i++) {
			if (constants[i] != null) {
				if (constants[i].tag == 1 && constants[i].useCount == 0)
					constants[i].assignedIndex = 0;
				else
					constants[i].assignedIndex = index++;
			}
		}
		return index;
	}
}
