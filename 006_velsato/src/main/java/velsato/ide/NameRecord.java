/*
 * Record with opcode 0x01 that writes its opcode byte followed by the type code of its parent's
 * source.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class NameRecord extends ItemWithParent {
	private NameRecord(BaseDataSource initialValue) {
		super((byte) 0x01, initialValue);
	}

	public static NameRecord create(BaseDataSource initialValue) {
		return new NameRecord(initialValue);
	}

	@Override
	public void write(OutputStream os,
					  ConstantPool constantPool,
					  EntryCollection staticFieldList) throws IOException {
		os.write(opcode);
		os.write(DataSerializer.typeCode(parent.source));
	}

	@Override
	public int getSize() {
		// Two bytes: the opcode and the type code.
		return 2;
	}
}
