/*
 * Four-byte instruction with opcode 21 that writes its opcode, a type code for its constant's
 * source, and a 16-bit offset from its own position to its inherited child's position within the
 * entry collection.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class JumpInstruction extends ObjectRefInstruction {

	private JumpInstruction(BaseDataSource constant) {
		super((byte) 21, constant);
	}

	public static JumpInstruction create(BaseDataSource constant) {
		return new JumpInstruction(constant);
	}

	public void write(OutputStream stream, ConstantPool pool,
			EntryCollection root) throws IOException {
		stream.write(opcode);
		stream.write(DataSerializer.typeCode(constant.source));
		int pos1 = root.indexOf(child);
		int pos = root.indexOf(this);
		// The offset counts collection entries, not bytes; for example, a target at 10 and this
		// instruction at 4 give 6, written high byte first.
		int diff = pos1 - pos;
		stream.write((diff >> 8) & 0xff);
		stream.write(diff & 0xff);
	}

	/**
	 * Returns the size of this instruction in bytes.
	 * 
	 * @return always 4
	 */
	public int getSize() {
		return 4;
	}

}
