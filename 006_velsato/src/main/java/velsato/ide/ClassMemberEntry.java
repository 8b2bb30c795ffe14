/*
 * Reads one member record from a class file stream: access flags, then name and descriptor entries
 * taken from the container's constant pool, then a count-prefixed list of attributes of which only
 * the selected ones are kept.
 */
package velsato.ide;

import java.io.DataInput;
import java.io.IOException;
import java.util.Vector;

public final class ClassMemberEntry {
	public int accessFlags;

	public ConstantPoolEntry nameConstant;

	public ConstantPoolEntry descriptorConstant;

	public Vector members = null;

	public boolean resolved = false;

	public ClassMemberEntry(DataInput stream,
			ClassFile container, String includedAttributes)
			throws IOException, ConfigurationException {
		this (stream, container);
		int memberCount;

		// With a zero count, members stays null rather than an empty Vector, so callers must check
		// for null.
		if ((memberCount = stream.readUnsignedShort()) > 0) {
			members = new Vector();

			for (int i = 0; i < memberCount; i++) {
				// Each attribute is parsed even when it is dropped, which keeps the stream at the
				// start of the next record.
				ClassAttribute member = new ClassAttribute(stream, container);
				// The filter is a substring test, so a name also matches inside a longer name in
				// includedAttributes, and a null filter keeps every attribute.
				if (includedAttributes == null
						|| includedAttributes.indexOf(member.constant.utf8Value) >= 0) {
					members.add(member);
					member.constant.useCount++;
				}
			}
		}
	}

	private ClassMemberEntry(DataInput stream, ClassFile container)
			throws IOException, ConfigurationException {
		// The three shorts must be read in this order, and the two indexes are used directly as
		// constant pool array positions.
		ConstantPoolEntry[] memberConstants = container.constantPool;
		accessFlags = stream.readUnsignedShort();
		nameConstant = memberConstants[stream.readUnsignedShort()];
		descriptorConstant = memberConstants[stream.readUnsignedShort()];
	}

	public final void markResolved() {
		resolved = true;
	}

}
