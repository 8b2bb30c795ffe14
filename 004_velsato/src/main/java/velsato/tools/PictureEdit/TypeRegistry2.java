package velsato.tools.PictureEdit;

import java.util.HashMap;
import java.util.Map;

/**
 * This utility class is a factory for type objects.
 * 
 */
public final class TypeRegistry2 {
	
	/**
	 * Several names map to one class: "integer", "short" and "byte" all create LongDataType, and
	 * "float" creates DoubleDataType.
	 */
	private static final Map classesByName = new HashMap();
	private static final Map namesByClass = new HashMap();
	
	static {
    	classesByName.put("string", StringType.class);
    	classesByName.put("color", ColorType.class);
        classesByName.put("boolean", BooleanDataType.class);
        classesByName.put("double", DoubleDataType.class);
        classesByName.put("float", DoubleDataType.class);
        classesByName.put("file", FileType.class);
    	classesByName.put("ip4", IpAddressType.class);
    	classesByName.put("mac", MacAddressType.class);
        classesByName.put("long", LongDataType.class);
        classesByName.put("integer", LongDataType.class);
        classesByName.put("short", LongDataType.class);
        classesByName.put("byte", LongDataType.class);
        
		
		
		
        // Holds one canonical name per class, so a type created as "float" maps back to "double".
        namesByClass.put(LongDataType.class, "long");
    	namesByClass.put(MacAddressType.class, "mac");
    	namesByClass.put(IpAddressType.class, "ip4");
    	namesByClass.put(FileType.class, "file");
        namesByClass.put(DoubleDataType.class, "double");
        namesByClass.put(BooleanDataType.class, "boolean");
        namesByClass.put(ColorType.class, "color");
        namesByClass.put(StringType.class, "string");
	}
	

	public static AbstractParameter createType(String type){
		// The type name is also used as the name and the label, with flags 0; an unknown name
		// gives null.
		return createTypeWith(type, type, type,0);
	}
	
	/**
	 * Creates an instance of the specified <code>type</code>, configured
	 * with the given values. If there is no such primitive type, or it cannot
	 * be instantiated, this method returns <code>null</code>.
	 * 
	 * @param type
	 *            the name of the type.
	 * @param text1
	 *            the name passed to the new instance's setup.
	 * @param text2
	 *            the label passed to the new instance's setup.
	 * @param attributes
	 *            the flags passed to the new instance's setup.
	 * @return an instance of the specified primitive type, or <code>null</code>
	 *         if there is none matching the criteria.
	 */
	public static AbstractParameter createTypeWith(String type, String text1, String text2, int attributes) {
		// Keys are exact, case-sensitive names.
		Class classType = (Class) classesByName.get(type);
		if (classType != null) {
			try {
				// Needs a public no-argument constructor. Any failure, including in setup, is
				// printed and gives null.
				AbstractParameter result = (AbstractParameter) classType.newInstance();
				result.setup(text1, text2, attributes);
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
