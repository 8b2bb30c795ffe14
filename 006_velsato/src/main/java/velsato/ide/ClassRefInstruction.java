package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ClassRefInstruction extends ItemWithContent {
	private ClassRefInstruction(Constant content) {
		super((byte)14, content);
	}

	public static ClassRefInstruction create(Constant content) {
		return new ClassRefInstruction(content);
	}

	/**
	 * Writes the opcode, then the content's constant-pool index as two bytes, high byte first, so
	 * getSize must stay 3.
	 */
	@Override
	public final void write(OutputStream s, ConstantPool consts,
			EntryCollection eset) throws IOException {
		s.write(opcode);
		int idx = consts.getIndex(content);
		s.write((idx >> 8) & 0xff);
		s.write(idx & 0xff);
	}

	@Override
	public final int getSize() {
		return 3;
	}

}
