package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class ShortOperand
extends ItemWithParent {

	private ShortOperand(BaseDataSource source) {
		super((byte) 8, source);
	}
	
	/**
	 * @param source the data source
	 * @return instruction object
	 */
	public static ShortOperand create(BaseDataSource source) {
		return new ShortOperand(source);
	}

	public final void write(
			OutputStream os, ConstantPool constants, EntryCollection layout)
	throws IOException {
		os.write(opcode);
		// The type byte comes from the parent's source, not this node's; opcode plus type byte is
		// the fixed size of 2.
		os.write(DataSerializer.typeCode(parent.source));
	}

	public final int getSize() {
		return 2;
	}

}
