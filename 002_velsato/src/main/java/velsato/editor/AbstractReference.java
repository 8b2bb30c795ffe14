package velsato.editor;

import java.util.ArrayList;

/**
 * An AbstractReference is an item that can be referenced from within other code.
 */
public abstract class AbstractReference {

	/**
	 * The constant pool this entry is refered by. 
	 */
	public final ConstantPool owner;
	
	/**
	 * The index of the name entry in the constant pool. 
	 */
	public final int nameIndex;
	
	
	/**
	 * The index of the descriptor entry in the constant pool. 
	 */
	public final int descriptorIndex;
	
	
	/**
	 * Access flags.
	 */
	public final int accessFlags;
	
	/**
	 * A list of all attributes.
	 * The list is of type {@link BinaryBlob}.
	 */
	public ArrayList attributes;

	/**
	 * Add a new Attribute.
	 * @param attr the attribute
	 */
	public final void addAttribute(BinaryBlob attr) {
		if(attributes == null) {
			// Created on first use, so a reference without attributes keeps null.
			attributes = new ArrayList(5);
		}
		attributes.add(attr);
	}
	

	/**
	 * Write the reference - and all attributes - to the given stream. 
	 * @param rw the stream to write the reference to
	 */
	public final void write(BinaryWriter rw) {
		
		// write at least 0 attributes
		int number = 0;
		// Null attributes are written as a count of 0.
		if(attributes != null) {
			number = attributes.size();
		}
		
		// Four shorts (flags, name index, descriptor index, attribute count), then the attributes
		// in order, as in the class-file field and method layout.
		rw.writeShort(accessFlags);
		rw.writeShort(nameIndex);
		rw.writeShort(descriptorIndex);
		rw.writeShort(number);
		
		for(int i=0; i<number; i++) {
			BinaryBlob aE = (BinaryBlob)attributes.get(i);
			aE.writeTo(rw);
		}
	}
		
	/**
	 * Constructor.
	 * @param parent the remote method this reference belongs to
	 * @param name the name of the method
	 * @param descriptor the javaVM descriptor string 
	 * @param accessFlags the access flags
	 */
	public AbstractReference(final RemoteMethodRef parent, final String name, final String descriptor, final int accessFlags) {
		// keep the POOL reference of the parent method
		owner = parent.constantPool;

		// The indices point into the parent's pool, so this reference is valid only with that
		// pool.
		nameIndex = owner.addUtf8(name);
		descriptorIndex = owner.addUtf8(descriptor);
		
		this.accessFlags = accessFlags;
	}
}
