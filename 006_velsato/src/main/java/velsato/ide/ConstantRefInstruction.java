package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Baf instruction (opcode 6) with a constant pool index parameter, as StreamDecoder reads it.
 */
public final class ConstantRefInstruction extends ItemWithContent {
	private ConstantRefInstruction(Constant content) {
		super((byte) 6, content);
	}

	public static ConstantRefInstruction create(Constant content) {
		return new ConstantRefInstruction(content);
	}

	@Override
	public final void write(OutputStream out, ConstantPool pool, EntryCollection entries) throws IOException {
		out.write(opcode);
		int index = pool.getIndex(content);
		out.write((index >> 8) & 0xff);
		out.write(index & 0xff);
	}

	@Override
	public final int getSize() {
		return 3;
	}
}
