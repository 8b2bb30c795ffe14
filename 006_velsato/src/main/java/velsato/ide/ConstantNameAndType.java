/*
 * Models a name-and-type pool constant with tag 12 that refers to two other entries, either by raw
 * indices or by Utf8Constant objects. write emits the header through the superclass, then two
 * two-byte indices, looking each object up in the ConstantPool when it is set. accept passes the
 * pool on to any referenced Utf8Constant entries.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

public final class ConstantNameAndType extends Constant {
	public int nameIndex;
	public int descriptorIndex;
	public Utf8Constant name;
	public Utf8Constant descriptor;

	public ConstantNameAndType(int nameIndex, int descriptorIndex) {
		super((byte) 12, 1);

		this.name = null;
		this.descriptor = null;
		this.nameIndex = nameIndex;
		this.descriptorIndex = descriptorIndex;
	}

	public ConstantNameAndType(Utf8Constant name, Utf8Constant descriptor) {
		super((byte) 12, 1);

		this.name = name;
		this.descriptor = descriptor;
		// -1 marks the indices as unused; write takes the pool index whenever the object form is
		// set.
		this.nameIndex = -1;
		this.descriptorIndex = -1;
	}

	@Override
	public final void write(BufferedOutputStream stream,
			ConstantPool constantPool) throws IOException {
		super.write(stream, constantPool);
		stream
				.write(ByteCodec
						.shortToBytes(this.name != null ? constantPool
								.getIndex(this.name) : this.nameIndex));
		stream
				.write(ByteCodec
						.shortToBytes(this.descriptor != null ? constantPool
								.getIndex(this.descriptor) : this.descriptorIndex));
	}

	@Override
	public final void accept(ConstantPool constantPool) {
		super.accept(constantPool);
		// The raw-index form has no references to accept.
		if (this.name != null) {
			this.name.accept(constantPool);
		}
		if (this.descriptor != null) {
			this.descriptor.accept(constantPool);
		}
	}

	@Override
	public final String toString() {
		if (this.name != null) {
			// Only name is checked, so this relies on descriptor being set alongside it, as the
			// object constructor does.
			return "name_and_type: name=" + this.name.value
					+ "; descriptor=" + this.descriptor.value;
		}
		return "name_and_type: name-index=" + this.nameIndex
				+ "; descriptor-index=" + this.descriptorIndex;
	}
}
