/*
 * Record with opcode 0x21 that writes its opcode byte followed by the type code of its parent's
 * source.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class DescriptorRecord extends ItemWithParent {
	private DescriptorRecord(BaseDataSource initialValue) {
		super((byte) 0x21, initialValue);
	}

	public static DescriptorRecord create(BaseDataSource initialValue) {
		return new DescriptorRecord(initialValue);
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
		// Two bytes: the opcode and the type code written above.
		return 2;
	}
}
