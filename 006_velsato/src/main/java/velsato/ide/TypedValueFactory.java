/*
 * Maps type names to value-type classes and creates initialized instances from them.
 */
package velsato.ide;

import java.util.HashMap;
import java.util.Map;

public final class TypedValueFactory {
    
    private static final Map typeMap = new HashMap();
    
    /**
     * Each type is registered under both its short and qualified name where one exists, so both
     * spellings resolve to the same class.
     */
    static 
    {
        /* java types */
        
        typeMap.put("java.lang.String", StringValueType.class);
        typeMap.put("String", StringValueType.class);
        typeMap.put("velsato.graphics.Color", ProjectColorType.class);
        typeMap.put("Color", ProjectColorType.class);
        typeMap.put("boolean", BooleanType.class);
        typeMap.put("Resource", FileFormatDataType.class);
        typeMap.put("velsato.io.Resource", FileFormatDataType.class);
        typeMap.put("long", LongChoiceDataType.class);
        typeMap.put("int", IntDataType.class);
        typeMap.put("short", ShortDataType.class);
        typeMap.put("byte", ByteDataType.class);
    }
    
    public static RestrictableDataType createValue(String type,
            String name, String range, int length)
    {
        /* check if there is a special type for the given type string */

        Class cls = (Class)typeMap.get(type);
        
        if (cls != null)
        {
            try {
                // Requires an accessible no-argument constructor. Any failure here or in init is
                // printed, and the method then returns null, the same result as an unknown type
                // name.
                RestrictableDataType val = (RestrictableDataType)cls.newInstance();
                val.init(name, range, length);
                return val;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return null;
    }
}
