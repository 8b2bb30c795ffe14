/*
 * Entry built only through create, which pairs a name source, held as the parent, with a
 * descriptor source in typeRef.
 */
package velsato.ide;

import java.io.IOException;
import java.io.OutputStream;

public final class NameAndTypeEntry2 extends ItemWithParent {

	public BaseDataSource typeRef;

	/**
	 * Private, so instances come only from create, which is the one place that sets typeRef.
	 */
	private NameAndTypeEntry2(final BaseDataSource argName) {
		super((byte) 51, argName);
	}

	public static NameAndTypeEntry2 create(final BaseDataSource name,
	final BaseDataSource desc) {
		final NameAndTypeEntry2 cpi = new NameAndTypeEntry2(name);
		cpi.typeRef = desc;
		return cpi;
	}

	@Override
	public final void write(final OutputStream os, final ConstantPool pool,
	final EntryCollection collection) throws IOException {
		// Layout order is the opcode, then the name source's type code, then the descriptor
		// source's type code.
		os.write(this.opcode);
		os.write(DataSerializer.typeCode(this.parent.source));
		os.write(DataSerializer.typeCode(this.typeRef.source));
	}

	@Override
	public final int getSize() {
		return 3;
	}
}
