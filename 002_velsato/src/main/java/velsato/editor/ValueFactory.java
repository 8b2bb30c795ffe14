package velsato.editor;

import java.util.HashMap;
import java.util.Map;

import velsato.ide.ByteDataType;

public final class ValueFactory {

    /**
     * Both the qualified and the short spelling map to the same class. Lookup is exact and
     * case-sensitive.
     */
    private static final Map typeMap = new HashMap();

    static {
	typeMap.put("java.lang.String", StringType.class);
	typeMap.put("String", StringType.class);
	typeMap.put("velsato.graphics.Color", ColorValue.class);
	typeMap.put("Color", ColorValue.class);
	typeMap.put("boolean", BooleanChoiceType.class);
	typeMap.put("Resource", FileDataTypeImpl.class);
	typeMap.put("velsato.io.Resource", FileDataTypeImpl.class);
	typeMap.put("long", ChoiceLongDataType.class);
	typeMap.put("int", IntegerDataType.class);
	typeMap.put("short", ShortDataType.class);
	typeMap.put("byte", ByteDataType.class);
    }

    /**
     * Creates a new data type instance.
     * 
     * @param typeName
     *            The type of the value.
     * @param key
     *            The key of the value.
     * @param label
     *            The label of the value.
     * @param offset
     *            The offset of the value.
     * @return <code>ConfigurableDataType</code> On success the created instance is
     *         returned.
     *         <p>
     *         <code>null</code> if the specified type does not exist or an error
     *         occurs.
     */
    public static ConfigurableDataType createValue(String typeName,
						   String key, String label, int offset) {
	// Each call builds a new instance through the no-argument constructor and then calls init. An
	// unknown name returns null quietly. A failed creation prints a stack trace and also returns
	// null.
	Class ct;
	if ((ct = (Class) typeMap.get(typeName)) != null) {
	    try {
		ConfigurableDataType ret;
		(ret = (ConfigurableDataType) ct.newInstance()).init(key,
			label, offset);
		return ret;
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }
	} else {
	    return null;
	}
    }

}
