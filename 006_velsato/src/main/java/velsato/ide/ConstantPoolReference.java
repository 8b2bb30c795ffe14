package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Constant pool entry that refers to another entry by its index.
 */
public final class ConstantPoolReference extends ItemWithContent {

	/**
	 * Creates an instance pointing to the given entry.
	 */
	private ConstantPoolReference(Constant pointer) {
		// Tag 13 is written as the first byte by write.
		super((byte) 13, pointer);
	}
	
	/**
	 * Creates an instance containing a pointer to the given entry.
	 */
	public static ConstantPoolReference create(Constant toPoint) {
		return new ConstantPoolReference(toPoint);
	}

	/**
	 * writes the reference constant
	 */
	public final void write(OutputStream out, ConstantPool cPool, EntryCollection entries) throws IOException {
		out.write(opcode);
		// saves the index of the entry pointed at.
		int pointer = cPool.getIndex(content);
		// The index is written as two big-endian bytes; for example, 300 becomes 0x01, 0x2C. Bits
		// above 16 are lost.
		out.write(pointer >> 8 & 0xff);
		out.write(pointer & 0xff);
	}

	/**
	 * returns the size of instance in classfile (1 for tag, 2 for
	 * pointer/index)
	 */
	public final int getSize() {
		// This must match the bytes written by write: 1 tag byte and 2 index bytes.
		return 3;
	}
}
