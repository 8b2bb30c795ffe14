/*
 * Constant entry for a long. It passes (byte) 5 and 2 to the superclass, and write emits the
 * superclass's output first, then the value's bytes from ByteCodec.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class LongValueEntry extends ValueConstant {
	public long value;

	public LongValueEntry(final long value) {
		super((byte) 5, 2);
		this.value = value;
	}

	@Override
	public final String toString() {
		return "LongValue=" + this.value;
	}

	@Override
	public final void write(final BufferedOutputStream os, final ConstantPool pool)
	throws IOException {
		super.write(os, pool);
		os.write(ByteCodec.longToBytes(this.value));
	}
}
