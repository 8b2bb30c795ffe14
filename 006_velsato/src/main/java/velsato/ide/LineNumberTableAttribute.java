package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The LineNumberTable attribute of a code attribute. Each entry is a {@link RecordHeader} whose
 * start is the code offset and whose end is the source line; its owner is the bytecode at that
 * offset, so the table follows the code when bytecodes are moved, replaced or removed.
 */
public final class LineNumberTableAttribute extends Attribute {

	private final List entries = new ArrayList();

	public LineNumberTableAttribute(Utf8Constant name, int length) {
		super(name, length);
	}

	public final void add(RecordHeader entry) {
		entries.add(entry);
	}

	/**
	 * Binds every entry to the bytecode at its start offset. Called after the code is read.
	 */
	public final void remap(Code code) {
		for (Iterator i = entries.iterator(); i.hasNext();) {
			RecordHeader entry = (RecordHeader) i.next();
			entry.owner = code.getByPosition(entry.start);
		}
	}

	/**
	 * Takes the start offsets from the bound bytecodes again and drops the entries whose bytecode
	 * is no longer in the code. Called before the code is written.
	 */
	public final void retain(Code code) {
		code.updateOffsets();
		for (Iterator i = entries.iterator(); i.hasNext();) {
			RecordHeader entry = (RecordHeader) i.next();
			if (entry.owner == null)
				continue;
			if (code.contains(entry.owner))
				entry.start = entry.owner.index;
			else
				i.remove();
		}
	}

	/**
	 * Returns the source line of the code at the given offset: the line of the entry with the
	 * highest start not above the offset, or -1 if there is none.
	 */
	public final int findLine(int offset) {
		int start = -1;
		int line = -1;
		for (Iterator i = entries.iterator(); i.hasNext();) {
			RecordHeader entry = (RecordHeader) i.next();
			if (entry.start <= offset && entry.start > start) {
				start = entry.start;
				line = entry.end;
			}
		}
		return line;
	}

	@Override
	public final void prepare(ConstantPool cpool) {
		// the entry count and four bytes per entry
		index = 2 + 4 * entries.size();
	}

	@Override
	public final void writeTo(BufferedOutputStream stream, ConstantPool cpool) throws IOException {
		super.writeTo(stream, cpool);
		stream.write(ByteCodec.shortToBytes(entries.size()));
		for (Iterator i = entries.iterator(); i.hasNext();) {
			((RecordHeader) i.next()).write(stream);
		}
	}
}
