/*
 * Emits a branch item with opcode 18 as three bytes: the opcode, then a 16-bit offset to its
 * child, high byte first.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class BranchInstruction2 extends AbstractVisitableItem {

	private BranchInstruction2() {
		super((byte) 18);
	}

	public static BranchInstruction2 create() {
		return new BranchInstruction2();
	}

	@Override
	public final void write(OutputStream out, ConstantPool constantPool,
			EntryCollection instructionList) throws IOException {
		out.write(this.opcode);
      
		// The offset is the child's position minus this item's position in instructionList;
		// positions 7 and 3 give 4 (0x00 0x04), and -2 gives 0xff 0xfe.
		int deltaOffset = instructionList.indexOf(this.child) - instructionList.indexOf(this);
      
		out.write((deltaOffset >> 8) & 0xff);
		out.write(deltaOffset & 0xff);

    }

	@Override
	public final int getSize() {
      return 3;
    }

}
