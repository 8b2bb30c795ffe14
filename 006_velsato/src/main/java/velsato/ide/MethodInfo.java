package velsato.ide;

/**
 *  method_info {
 *		u2 access_flags;
 *		u2 name_index;
 *		u2 descriptor_index;
 *		u2 attributes_count;
 *		attribute_info attributes[attributes_count];
 *  }
 */
public final class MethodInfo extends AbstractContextHolder {

	/** owner of these method */
	public JavaClassFile owner = null;
	
	/** access flags */
	public final byte[] accessFlags = new byte[2];
		
	/** method name */
	public Utf8Constant name = null;
	
	/** method descriptor */
	public Utf8Constant descriptor = null;
	
	/** CompileState des Code */
	public final CompileState attributes = new CompileState();

	/**
	 * Konstruktor
	 *
	 * @param owner owning class file
	 * @param access_flags two bytes of access flags
	 * @param name method name
	 * @param descriptor method descriptor
	 */
	public MethodInfo(JavaClassFile owner, byte[] access_flags, Utf8Constant name, Utf8Constant descriptor) {
		// Exactly two flag bytes are required. A null array throws NullPointerException.
		if (access_flags.length != 2)
			throw new IllegalArgumentException();
		// Copied into the field's own array, so later changes to the caller's array have no
		// effect.
		System.arraycopy(access_flags, 0, this.accessFlags, 0, 2);
		this.name = name;
		this.descriptor = descriptor;
		this.owner = owner;
	}

	/**
	 * @return the methods access_flag
	 */
   public final int getAccessFlags() {    
   		return ByteCodec.bytesToUnsignedShort(this.accessFlags);
   }

   /**
    * @return the method-name
    */
   public final String getName() { return this.name.value; }
   
   /**
    * @return the method-descriptor
    */
   public final String getDescriptor() { return this.descriptor.value; }

   /**
	 * @return null == if there no "Code"-attribute in this method
	 */
   public final Code getCodeAttribute() {
		// Null when the method has no Code attribute, as with abstract and native methods.
		CodeAttribute code = (CodeAttribute)super.context.getAttributeByName("Code");
		if (code != null)
			return code.constants;		
		else
			return null;
	}
  
	/**
	 *
	 * @return debugging, view the method_info
	 */
	@Override
	public final String toString() {
		// Prints the Utf8Constant objects themselves rather than their value strings.
		return "method: name=" + this.name + "; descriptor=" + this.descriptor;
	}
}
