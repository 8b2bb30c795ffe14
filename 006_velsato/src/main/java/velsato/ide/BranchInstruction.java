/*
 * Writes a four-byte branch instruction with opcode 0x1B: the opcode, the type code of the
 * constant's source, then a two-byte signed offset to the target entry, high byte first; getSize
 * reports the same four bytes.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class BranchInstruction extends ObjectRefInstruction {
	private BranchInstruction(BaseDataSource target1) {
		super((byte)0x1B, target1);
	}

	public static BranchInstruction create(BaseDataSource target1) {
		return new BranchInstruction(target1);
	}

	@Override
	public final void write(OutputStream out, ConstantPool constantPool, EntryCollection entryCollection) throws IOException {
		out.write(opcode);

		int cIndex = DataSerializer.typeCode(constant.source);
		out.write(cIndex);

		// The distance counts entries, not bytes: if this is entry 5 and the child is entry 2, the
		// distance is -3 and the bytes written are 0xFF then 0xFD.
		int distance = entryCollection.indexOf(child) - entryCollection.indexOf(this);

		int branchOffset1 = (distance >> 8) & 0xFF;
		int branchOffset2 = distance & 0xFF;

		out.write(branchOffset1);
		out.write(branchOffset2);
	}

	@Override
	public final int getSize() {
		return 4;
	}
}
