package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public abstract class ConstantOperandInstruction extends ItemWithContent {

	public ClassConstantInfo target;

	public int argument = -1;

	public ConstantOperandInstruction(byte opcode, Constant content, int arg) {
		super(opcode, content);
		argument = arg;
	}


	/**
	 * Five bytes: the opcode, the pool index, then argument, both as big-endian 16-bit values.
	 * Without content the index is written as 0xFFFF.
	 */
	@Override
	public final void write(OutputStream s, ConstantPool consts,
			EntryCollection eset) throws IOException {
		s.write(opcode);
		int idx = content != null ? consts.getIndex(content) : -1;
		s.write((idx >> 8) & 0xff);
		s.write(idx & 0xff);
		s.write((argument >> 8) & 0xff);
		s.write(argument & 0xff);
	}
	
	@Override
	public final int getSize() {
		return 5;
	}
}
