/*
 * Holds an ordered list of MethodEntry items for one attribute. writeTo writes the base attribute
 * first, then the entry count as two bytes via ByteCodec.shortToBytes, then each entry in list
 * order. visit resolves every entry against the constant pool before the base class visits it.
 */
package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * index: number | MethodEntry1 | MethodEntry2 | ...
 */
public final class InnerClassesAttribute
	extends Attribute {

	public List		items	= new ArrayList();

	public InnerClassesAttribute(Utf8Constant utfConstant, int lineNumber) {
		super(utfConstant, lineNumber);
	}

	public final void addItem(MethodEntry item) {
		items.add(item);
	}

	@Override
	public final void writeTo(BufferedOutputStream buf, ConstantPool constantPool) throws IOException {
		super.writeTo(buf, constantPool);
		int size = items.size();
		buf.write(ByteCodec.shortToBytes(size));
		for (int i = 0; i < size; i++) {
			((MethodEntry) items.get(i)).write(buf, constantPool);
		}
	}

	@Override
	public final void visit(ConstantPool constantPool) {
		for (Iterator it = items.iterator(); it.hasNext();) {
			((MethodEntry) it.next()).resolve(constantPool);
		}
		super.visit(constantPool);
	}
}
