package velsato.tools.FontEdit;

import java.util.HashMap;
import java.util.Map;

/**  
 * A manager class for looking up types by name and instantiating
 * them.
 */
public final class TypeRegistry
{
	
	/** 
	 * This map provides access to the handler class of a value
	 * type by its name.
	 */
	private static final Map typeToClass = new HashMap();
	/**
	 * This map is for reverse lookup of the type name
	 * by a type's class.
	 */
	private static final Map classToType = new HashMap();
	
	// --- Static initializers for type registration ---
		
	static
	{
		registerType("string", StringType.class);
		registerType("color", ColorType.class);
		registerType("boolean", BooleanType.class);
		registerType("double", DoubleType.class);
		// Several names can share one class. For example, "float" creates a DoubleType, and
		// "integer", "short" and "byte" create a LongValueType.
		registerType("float", DoubleType.class);
		registerType("file", FileValueType.class);
		registerType("ip4", Ip4Type.class);
		registerType("mac", MacAddressType.class);
		registerType("long", LongValueType.class);
		registerType("integer", LongValueType.class);
		registerType("short", LongValueType.class);
		registerType("byte", LongValueType.class);
		// The reverse map keeps one name per class, so a LongValueType maps back to "long" and a
		// DoubleType to "double".
		classToType.put(LongValueType.class, "long");
		classToType.put(MacAddressType.class, "mac");
		classToType.put(Ip4Type.class, "ip4");
		classToType.put(FileValueType.class, "file");
		classToType.put(DoubleType.class, "double");
		classToType.put(BooleanType.class, "boolean");
		classToType.put(ColorType.class, "color");
		classToType.put(StringType.class, "string");
	}
	
	/**
	 * Registers a type class under its symbolic name for lookup.
	 */
	private static void registerType
		(String typeName, Class handlerClass)
	{
		typeToClass.put(typeName, handlerClass);
	}
	
	/** 
	 * Return a new type instance by symbolic declaration name or null if 
	 * no type is registered under the specified name. 
	 * @param typeName the symbolic name of the type
	 * @return the requested type instance or null 
	 */
	public static BaseType createType(String typeName)
	{
	    // The type name is also used as group and label, and flags are 0.
	    return createTypeWith(typeName, typeName, typeName, 0);
    }
	
	/**
	 * Returns a new instance of the type registered under the given name,
	 * initialized with the other arguments, or null.
	 */
	public static BaseType createTypeWith(String unmarshal, String group, String label, int flags)
	{
		Class typeClass;
		
		// Lookup is by exact, case-sensitive name, and an unregistered name returns null without
		// an error.
		if ((typeClass = (Class) typeToClass.get(unmarshal)) != null)
		{
			try
			{
				// This needs a public no-argument constructor. Any failure here or in init is
				// printed, and null is returned.
				BaseType type = (BaseType) typeClass.newInstance();
				type.init(group, label, flags);
				return type;
			}
			catch (Exception e)
			{
			  e.printStackTrace();
			}
		}
		return null;
	}  
}
