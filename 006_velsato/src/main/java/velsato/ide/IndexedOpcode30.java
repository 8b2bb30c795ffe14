package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Baf instruction (opcode 30) with a constant pool index parameter, as StreamDecoder reads it.
 */
public final class IndexedOpcode30 extends ItemWithContent {
	private IndexedOpcode30(Constant content) {
		super((byte) 30, content);
	}

	public static IndexedOpcode30 of(Constant content) {
		return new IndexedOpcode30(content);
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
