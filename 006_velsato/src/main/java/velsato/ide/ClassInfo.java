package velsato.ide;

import java.util.ArrayList;

/**
 * Contains the common data for a JavaClass usable for our core logic.
 */
public final class ClassInfo {

    /**
     * The referenced classes.
     */
   public ArrayList classes = new ArrayList();

   /**
    * The interfaces.
    */
   public ArrayList interfaces = new ArrayList();

   /**
    * The access flags to be used for this class.
    */
   public int accessFlags;

   /**
    * The fields.
    */
   public ArrayList fields = new ArrayList();

   /**
    * The methods.
    */
   public ArrayList methods = new ArrayList();

	/**
	 * The attributes.
	 */
	public ArrayList attributes = new ArrayList();

    /**
     * Constants.
     */ 
    public ArrayList constants = new ArrayList();
    
    /**
     * Contains the signature of the method table.
     */ 
    public MethodElementList signature = new MethodElementList();

    /**
     * Contains the references for all methods.
     */ 
    public ArrayList references = new ArrayList();

    /**
     * Contains the exceptiontable for all methods.
     */ 
    public ArrayList exceptionTable = new ArrayList();

    /**
	 * Constructor takes the access flags from the given class file.
	 */
	public ClassInfo(JavaClassFile classReference) {
		super();

		// Only the flags come from the class file; all lists start empty. Example: flags 0x0611
		// stay 0x611, fold to 0x06 | 0x11 = 0x17, and the fixed bits then give 0xBF. The result
		// always fits one byte and always has bits 0xA8 set.
		accessFlags = classReference.classAccessFlags;
		// keep only the relevant flag bits
		accessFlags = accessFlags & 0x611;
		// fold the high byte into the low byte
		accessFlags = ((accessFlags >> 8) & 0xFF) | (accessFlags & 0xFF);
		// set the super bit and the further fixed bits
		accessFlags |= 0x20 | 0x80 | 0x20 | 0x08;
    }
}
