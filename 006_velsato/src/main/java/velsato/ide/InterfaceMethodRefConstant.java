package velsato.ide;

import java.io.BufferedOutputStream;
import java.io.IOException;

/** 
 * The VelsaTo/J constant representing an interface method reference. 
 */
public final class InterfaceMethodRefConstant 
extends AbstractRefInfo {
	
	/**
	 * The associated method information.
	 */
	public MethodInfo extra = null;
	
	/** 
	 * Constructs the constant from the given class index and nameandtype index.<p> 
	 * It sets the proper type in the superclass, to mark this constant as an interface method reference. 
	 */
	public InterfaceMethodRefConstant(int tclass, int tnametype) {
		// 11 marks an interface method reference; both constructors must pass the same tag.
		super(tclass, tnametype, (byte) 11);
	}

	/** 
	 * Constructs the constant from the given class constant info and name and type info object.<p> 
	 * @see velsato.ide.ClassConstantInfo 
	 * @see velsato.ide.ConstantNameAndType 
	 */
	public InterfaceMethodRefConstant(ClassConstantInfo tref, ConstantNameAndType tnamentype) {
		super(tref,tnamentype,(byte) 11);
	}

	/** 
	 * Creates a string representation for debugging purposes.
	 */
	public final String toString() {
		// Without a resolved class only the raw pool indices can be shown.
		if (cls != null)
		return "imethodref: " + cls.nameRef.value + "." + nameAndType.name.value + " = " + nameAndType.descriptor.value;
		else
			return "imethodref: classindex=" + index + "; nametype-index=" + aux;
	}

	
 /**
  * Writes this constant to the output stream os.  
  * @param os  the output stream.
  * @param cp the constant pool.
  * @exception IOException if writing to the stream fails.
  */
	public final void write(BufferedOutputStream os, ConstantPool cp) throws IOException {
		super.write(os,cp);
		// Written after the superclass fields as a two-byte index, so nameAndType must already be
		// in cp.
		os.write(ByteCodec.shortToBytes(cp.getIndex(nameAndType)));	// name and type index
	}
	
	/**
	 * Recursively visit referenced elements.
	 */
	public final void accept(ConstantPool rm) {
		super.accept(rm);
		// Visits nameAndType as well, since write looks up its index.
		nameAndType.accept(rm);
	}
}
