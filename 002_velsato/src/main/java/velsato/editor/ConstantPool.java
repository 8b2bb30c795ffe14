/*
 * Builds a constant pool as a byte stream plus a running entry count, and keeps one lookup table
 * per entry kind so repeated values are not written twice. Each add method returns the entry's
 * index, reusing the earlier index when the same value was added before. Composite entries first
 * add the entries they refer to, then write their own tag byte and 16-bit references, so those
 * referenced entries appear before the entry that points at them.
 */
package velsato.editor;

import java.util.Hashtable;

public final class ConstantPool {
	
    public BinaryWriter bytes;
    public int count;
    public Hashtable utf8Indexes;
    public Hashtable classIndexes;
    public Hashtable stringIndexes;
    public IntHashMap nameAndTypeIndexes;
    public IntHashMap nameAndTypeCache;
    public IntHashMap methodRefIndexes;

    /**
     * Indexes start at 1 because count is incremented before it is recorded. The first string
     * added gets 1, and a later call with the same string returns 1 again without writing any
     * bytes.
     */
    public final int addUtf8(String s) {
	Integer cp;
	if ((cp = (Integer) this.utf8Indexes.get(s)) != null)
	    return cp.intValue();
	bytes.writeByte(1);
	bytes.writeUTF(s);
	count++;
	utf8Indexes.put(s, new Integer(count));
	return count;
    }

    public final int addClass(String s) {
	Integer cp;
	if ((cp = (Integer) this.classIndexes.get(s)) != null)
	    return cp.intValue();
	// The referenced entry must be added before the tag byte is written, because addUtf8 may
	// append bytes of its own. The reverse order would split this entry in the stream.
	int a = addUtf8(s);
	bytes.writeByte(7);
	bytes.writeShort(a);
	count++;
	classIndexes.put(s, new Integer(count));
	return count;
    }

    public final int addString(String s) {
	Integer cp;
	if ((cp = (Integer) this.stringIndexes.get(s)) != null)
	    return cp.intValue();
	int a = addUtf8(s);
	bytes.writeByte(8);
	bytes.writeShort(a);
	count++;
	stringIndexes.put(s, new Integer(count));
	return count;
    }

    private int addNameAndTypeIndexes(int a, int b) {
	// Both indexes are packed into one int key: for example, 3 and 4 give 0x00030004. Keys stay
	// distinct as long as b fits in 16 bits, which matches the writeShort output.
	int s = (a << 16) | b;
	Integer cp;
	if ((cp = (Integer) this.nameAndTypeIndexes.get(s)) != null)
	    return cp.intValue();
	bytes.writeByte(12);
	bytes.writeShort(a);
	bytes.writeShort(b);
	count++;
	nameAndTypeIndexes.put(s, new Integer(count));
	return count;
    }

    private int addMethodRefIndexes(int a, int b) {
	int s = (a << 16) | b;
	Integer cp;
	if ((cp = (Integer) this.methodRefIndexes.get(s)) != null)
	    return cp.intValue();
	bytes.writeByte(10);
	bytes.writeShort(a);
	bytes.writeShort(b);
	count++;
	methodRefIndexes.put(s, new Integer(count));
	return count;
    }

    public final int addClassOf(Class c) {
	String s = c.getName();
	// Turns a binary class name such as java.lang.String into java/lang/String before interning
	// it.
	s = s.replace('.', '/');
	return addClass(s);
    }

    private int addNameAndType(String name, String type) {
	int a, b;
	a = addUtf8(name);
	b = addUtf8(type);
	return addNameAndTypeIndexes(a, b);
    }

    public final int addMethodRef(int classIndex, String nameStr, String typeStr) {
	int a, b;
	a = classIndex;
	b = addNameAndType(nameStr, typeStr);
	return this.addMethodRefIndexes(a, b);
    }

    public final int addMethodRefOf(String className, String nameStr,
				    String typeStr) {
	int a, b;
	a = addClass(className);
	b = addNameAndType(nameStr, typeStr);
	return addMethodRefIndexes(a, b);
    }

    private final void reset() {
	bytes = new BinaryWriter();
	count = 0;
	utf8Indexes = new Hashtable();
	classIndexes = new Hashtable();
	stringIndexes = new Hashtable();
	Hashtable h3;
	h3 = new Hashtable();
	h3 = new Hashtable();
	h3 = new Hashtable();
	IntHashMap i;
	i = new IntHashMap();
	nameAndTypeIndexes = new IntHashMap();
	nameAndTypeCache = new IntHashMap();
	methodRefIndexes = new IntHashMap();
	i = new IntHashMap();
    }

    public ConstantPool() {
	reset();
    }
}
