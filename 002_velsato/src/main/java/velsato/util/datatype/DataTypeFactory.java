/*
 * Turns type names into initialised data type instances and maps instances back to a name. A name
 * is looked up in STRING_TO_DATATYPE, the class is created reflectively, and init receives the
 * name, ID and flags; DATATYPE_TO_STRING serves the reverse direction. Both maps are filled once
 * in the static block and afterwards only read, by case-sensitive exact match.
 */
package velsato.util.datatype;

import java.util.HashMap;
import java.util.Map;

import velsato.util.datatype.types.BooleanDataType;
import velsato.util.datatype.types.ColorDataType;
import velsato.util.datatype.types.DoubleDataType;
import velsato.util.datatype.types.FileDataType;
import velsato.util.datatype.types.IP4AddressDataType;
import velsato.util.datatype.types.LongDataType;
import velsato.util.datatype.types.MacAddressDataType;
import velsato.util.datatype.types.StringDataType;

public class DataTypeFactory {

	/**
	 * Several keys share a class: "float" gives DoubleDataType, and "integer", "short" and "byte"
	 * all give LongDataType.
	 */
	private static final Map STRING_TO_DATATYPE = new HashMap();
	/**
	 * Holds one name per class, so aliases do not round-trip: "integer" creates a LongDataType,
	 * which maps back to "long".
	 */
	private static final Map DATATYPE_TO_STRING = new HashMap();

	static {
		STRING_TO_DATATYPE.put("string", StringDataType.class);
		STRING_TO_DATATYPE.put("color", ColorDataType.class);
		STRING_TO_DATATYPE.put("boolean", BooleanDataType.class);
		STRING_TO_DATATYPE.put("double", DoubleDataType.class);
		STRING_TO_DATATYPE.put("float", DoubleDataType.class);
		STRING_TO_DATATYPE.put("file", FileDataType.class);
		STRING_TO_DATATYPE.put("ip4", IP4AddressDataType.class);
		STRING_TO_DATATYPE.put("mac", MacAddressDataType.class);
		STRING_TO_DATATYPE.put("long", LongDataType.class);
		STRING_TO_DATATYPE.put("integer", LongDataType.class);
		STRING_TO_DATATYPE.put("short", LongDataType.class);
		STRING_TO_DATATYPE.put("byte", LongDataType.class);

		DATATYPE_TO_STRING.put(LongDataType.class, "long");
		DATATYPE_TO_STRING.put(MacAddressDataType.class, "mac");
		DATATYPE_TO_STRING.put(IP4AddressDataType.class, "ip4");
		DATATYPE_TO_STRING.put(FileDataType.class, "file");
		DATATYPE_TO_STRING.put(DoubleDataType.class, "double");
		DATATYPE_TO_STRING.put(BooleanDataType.class, "boolean");
		DATATYPE_TO_STRING.put(ColorDataType.class, "color");
		DATATYPE_TO_STRING.put(StringDataType.class, "string");
	}
	
	public static AbstractPrimitiveDataType getDataType(String name) {
		return getDataType(name, name, name, 0);
	}

	public static AbstractPrimitiveDataType getDataType(String name, int flags) {
		return getDataType(name, name, name, flags);
	}

	/**
	 * Returns null when the key is not registered, and also when creating or initialising the
	 * instance throws, after printing the stack trace.
	 */
	public static AbstractPrimitiveDataType getDataType(String key, String name, String id, int flags) {
		Class dataTypeClass = (Class) STRING_TO_DATATYPE.get(key);
		if (dataTypeClass != null) {
			try {
				AbstractPrimitiveDataType type = (AbstractPrimitiveDataType) dataTypeClass.newInstance();
				type.init(name, id, flags);
				return type;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Matches the exact runtime class, so a subclass of a registered type, or an unregistered
	 * type, gives null.
	 */
	public static String getDataTypeString(AbstractPrimitiveDataType type) {
		return (String) DATATYPE_TO_STRING.get(type.getClass());
	}
}
