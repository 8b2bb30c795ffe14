package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Baf instruction (opcode 48) with a constant pool index parameter, as StreamDecoder reads it.
 */
public final class ConstantIndexInstruction extends ItemWithContent {
	private ConstantIndexInstruction(Constant content) {
		super((byte) 48, content);
	}

	public static ConstantIndexInstruction create(Constant content) {
		return new ConstantIndexInstruction(content);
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
