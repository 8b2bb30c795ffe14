package velsato.ide;

import java.util.Collection;
import java.util.HashMap;

/**
 * An instance of this class manages references to constant classes and members,
 * therefore enabling a quick lookup of these references by their keys.
 */
public final class ValueCache {

    /**
     * The hashed cache for UTF8 constants.
     */
    private HashMap nameCache = new HashMap(3000);

    /**
     * The hashed cache for class type constants.
     */
    private HashMap typeCache = new HashMap(150);

    /**
     * The hashed cache for simple class references.
     */
    private HashMap classRefCache = new HashMap(500);

    /**
     * The hashed cache for name and type constants.
     */
    private HashMap methodRefCache = new HashMap(1000);

    /**
     * The hashed cache for field references.
     */
    private HashMap fieldRefCache = new HashMap(700);

    /**
     * The hashed cache for long values.
     */
    private HashMap longCache = new HashMap();

    /**
     * The hashed cache for method references.
     */
    private HashMap memberRefCache = new HashMap(50);

    /**
     * The hashed cache for integer values.
     */
    private HashMap intCache = new HashMap(250);

    /**
     * The hashed cache for float values.
     */
    private HashMap floatCache = new HashMap();
    /**
     * The hashed cache for interface refs.
     */
    private HashMap interfaceRefCache = new HashMap(750);

    /**
     * The hashed cache for double values.
     */
    private HashMap doubleCache = new HashMap();

    /**
     * Gets the Utf8 Constant for the given key.
     * 
     * @param key The key -- a string representing the value of the constant.
     * @return The Utf8 Constant referenced by that key.
     */
    public final Utf8Constant getUtf8(String key) {

        // Search for the object in the hash map.
        if (nameCache.get(key) != null) {
            // Null is never stored, so a non-null get is a hit, and every caller gets the same
            // instance for the same key.
            return (Utf8Constant) nameCache.get(key);
        }

        // Create a constant object if we cannot find one for that key.
        Utf8Constant result = new Utf8Constant(key);

        // Remember the object and return it.
        nameCache.put(key, result);
        return result;
    }

    /**
     * Gets the Class Reference for the given key.
     * 
     * @param key The key -- a string representing the name of the class.
     * @return The Class Reference referenced by that key.
     */
    public final StringInfoConstant getClassInfo(final String key) {

        // Search for the object in the hash map.
        if (classRefCache.get(key) != null) {
            // The class info wraps the shared Utf8 constant for its name, so both sides share one
            // name entry.
            return (StringInfoConstant) classRefCache.get(key);
        }

        // Create a constant object if we cannot find one for that key.
        final StringInfoConstant result = new StringInfoConstant(getUtf8(key));

        // Remember the object and return it.
        classRefCache.put(key, result);
        return result;
    }

    /**
     * Gets a NameAndType Constant from the given name and desc strings.
     * 
     * @param name The name string.
     * @param desc The desc string.
     * @return A reference to the requested constant.
     */
    public final ConstantNameAndType getNameAndType(final String name,
            final String desc) {

        // Search for the object in the hash map.
        if (methodRefCache.get(name + "|" + desc) != null) {
            // The key joins name and descriptor with '|', for example
            // "main|([Ljava/lang/String;)V".
            return (ConstantNameAndType) methodRefCache.get(name + "|" + desc);
        }

        // Create a constant object if we cannot find one for that key.
        final ConstantNameAndType result = new ConstantNameAndType(getUtf8(name),
                getUtf8(desc));

        // Remember the object and return it.
        methodRefCache.put(name + "|" + desc, result);
        // The Utf8 constants for name and desc are shared with every other user of those strings.
        return result;
    }

    /**
     * Returns a constant class info.
     * 
     * @param key the class name
     * @return the objects handle
     */
    public final ClassConstantInfo getClassName(final String key) {

        // Search for the object in the hash map.
        if (typeCache.get(key) != null) {
            // This cache is separate from classRefCache, so one name gives one object here and
            // another there, both on the same Utf8 constant.
            return (ClassConstantInfo) typeCache.get(key);
        }

        // Create a constant object if we cannot find one for that name.
        final ClassConstantInfo result = new ClassConstantInfo(getUtf8(key));

        // Remember the object and return it.
        typeCache.put(key, result);
        return result;
    }

    /**
     * Adds a class with the given name. Then an entry is added for the given
     * field with the given type and name.
     * 
     * @param classKey The class' name.
     * @param name The member's name.
     * @param type The member's type.
     * @return A reference to the requested entry.
     */
    public final MethodRefConstant getMethodRef(final String classKey,
            final String name, final String type) {

        // Search for the object in the hash map.
        if (fieldRefCache.get(classKey + "|" + name + "|" + type) != null) {
            // The key joins class, name and type with '|', for example "a/B|x|I".
            return (MethodRefConstant) fieldRefCache.get(classKey + "|"
                    + name + "|" + type);
        }

        // Create a constant object if we cannot find one for that name.
        final MethodRefConstant result = new MethodRefConstant(
                getClassName(classKey), getNameAndType(name, type));

        // Remember the object and return it.
        fieldRefCache.put(classKey + "|" + name + "|" + type, result);
        // The class and name-and-type parts come from their own caches and are shared with other
        // references.
        return result;
    }

    /**
     * Finds a field ref entry given the class, name and type. Does not add it
     * though.
     * 
     * @param classKey The class' name.
     * @param name The member's name.
     * @param type The member's type.
     * @return A reference to the requested entry.
     */
    public final MethodRefConstant findMethodRef(final String classKey,
            final String name, final String type) {

        // Search for the object in the hash map.
        if (fieldRefCache.get(classKey + "|" + name + "|" + type) != null) {
            // The lookup never creates an entry.
            return (MethodRefConstant) fieldRefCache.get(classKey + "|"
                    + name + "|" + type);
        }

        // Null when getFieldRef has not yet been called for this triple.
        return null;
    }

    /**
     * Adds a class with the given name. Then a method ref entry is added for
     * the given method with the given type and name.
     * 
     * @param classKey The class' name.
     * @param name The member's name.
     * @param type The member's type.
     * @return A reference to the requested entry.
     */
    public final InterfaceMethodRefConstant getInterfaceMethodRef(final String classKey,
            final String name, final String type) {

        // Search for the object in the hash map.
        if (memberRefCache.get(classKey + "|" + name + "|" + type) != null) {
            // Uses the same key format as fieldRefCache but a separate map, so the same triple
            // gives different objects for the two kinds.
            return (InterfaceMethodRefConstant) memberRefCache.get(classKey
                    + "|" + name + "|" + type);
        }

        // Create a constant object if we cannot find one for that name.
        final InterfaceMethodRefConstant result = new InterfaceMethodRefConstant(getClassName(classKey),
                getNameAndType(name, type));

        // Remember the object and return it.
        memberRefCache.put(classKey + "|" + name + "|" + type, result);
        return result;
    }

    /**
     * Adds a class with the given name. Then a Constant Interface Method Ref
     * Info is added for the given method with the given type and name.
     * 
     * @param classKey The class' name.
     * @param name The member's name.
     * @param type The member's type.
     * @return A reference to the requested entry.
     */
    public final FieldRefEntry getFieldRef(final String classKey,
            final String name, final String type) {

        // Search for the object in the hash map.
        if (interfaceRefCache.get(classKey + "|" + name + "|" + type) != null) {
            // Entries here are separate from both field and member references with the same
            // triple.
            return (FieldRefEntry) interfaceRefCache.get(classKey + "|"
                    + name + "|" + type);
        }

        // Create a constant object if we cannot find one for that name.
        final FieldRefEntry result = new FieldRefEntry(getClassName(classKey),
                getNameAndType(name, type));

        // Remember the object and return it.
        interfaceRefCache.put(classKey + "|" + name + "|" + type, result);
        return result;
    }

    /**
     * Returns a DoubleValue for the given key.
     * 
     * @param key The key -- the bytes of the double value.
     * @return The Constant referenced by that key.
     */
    public final DoubleValue getDouble(final byte[] key) {
        // The bytes are read as the raw long bits of the double.
        return getDoubleConstant(Double.longBitsToDouble(ByteCodec
                .bytesToLong(key)));
    }

    /**
     * Returns a DoubleValue for the given key.
     * 
     * @param key The key -- a double value.
     * @return The Constant referenced by that key.
     */
    private DoubleValue getDoubleConstant(final double key) {

        // Search for the object in the hash map.
        final String strValue = String.valueOf(key);
        if (doubleCache.get(strValue) != null) {
            // Doubles are keyed by String.valueOf, so all NaN bit patterns share the "NaN" entry,
            // while 0.0 and -0.0 get separate entries.
            return (DoubleValue) doubleCache.get(strValue);
        }

        // Create a constant object if we cannot find one for that key.
        final DoubleValue result = new DoubleValue(key);

        // Remember the object and return it.
        doubleCache.put(strValue, result);
        return result;
    }

    /**
     * Returns a LongEntry for the given key.
     * 
     * @param key The key -- the bytes of the long value.
     * @return The Constant referenced by that key.
     */
    public final LongValueEntry getLong(final byte[] key) {
        // The bytes give the long value itself; its decimal string is the key.
        return getLongConstant(ByteCodec.bytesToLong(key));
    }

    /**
     * Returns a LongEntry for the given Key. A key is a Long value.
     * 
     * @param key The key -- a long value.
     * @return The Constant referenced by that key.
     */
    private LongValueEntry getLongConstant(final long key) {

        // Search for the object in the hash map.
        final String strValue = Long.toString(key);
        if (longCache.get(strValue) != null) {
            return (LongValueEntry) longCache.get(strValue);
        }

        // Create a constant object if we cannot find one for that key.
        final LongValueEntry result = new LongValueEntry(key);

        // Remember the object and return it.
        longCache.put(strValue, result);
        return result;
    }

    /**
     * Returns a FloatEntry for the given key.
     * 
     * @param key The key -- the bytes of the float value.
     * @return The Constant referenced by that key.
     */
    public final FloatValue getFloat(final byte[] key) {
        // The bytes are read as the raw int bits of the float.
        return getFloatConstant(Float.intBitsToFloat(ByteCodec.bytesToInt(key)));
    }

    /**
     * Returns a FloatEntry for the given Key. A key is a Float value.
     * 
     * @param key The key -- a float value.
     * @return The Constant referenced by that key.
     */
    private FloatValue getFloatConstant(final float key) {

        // Search for the object in the hash map.
        final String strValue = String.valueOf(key);
        if (floatCache.get(strValue) != null) {
            // As with doubles, NaN patterns share one entry, and 0.0f and -0.0f are separate.
            return (FloatValue) floatCache.get(strValue);
        }

        // Create a constant object if we cannot find one for that key.
        final FloatValue result = new FloatValue(key);

        // Remember the object and return it.
        floatCache.put(strValue, result);
        return result;
    }

    /**
     * Gets the Integer Value for the given key.
     * 
     * @param key The key -- a byte array representing the value of the
     * constant.
     * @return The Integer Value referenced by that key.
     */
    public final IntegerValue getInt(final byte[] key) {
        // The bytes give the int value; each type has its own map, so int 1 and long 1 stay
        // separate.
        return getIntConstant(ByteCodec.bytesToInt(key));
    }

    /**
     * Gets the Integer Value for the given key.
     * 
     * @param key The key -- an integer value.
     * @return The Integer Value referenced by that key.
     */
    private IntegerValue getIntConstant(final int key) {

        // Search for the object in the hash map.
        final String strValue = String.valueOf(key);
        if (intCache.get(strValue) != null) {
            return (IntegerValue) intCache.get(strValue);
        }

        // Create a constant object if we cannot find one for that key.
        final IntegerValue result = new IntegerValue(key);

        // Remember the object and return it.
        intCache.put(strValue, result);
        return result;
    }

    /**
     * Returns the collection of name and type constants.
     * 
     * @return A collection containing the name and type constants.
     */
    public final Collection fieldRefs() {
        // Returns the name-and-type constants held in methodRefCache. The view is live and its
        // order is not defined.
        return methodRefCache.values();
    }

    /**
     * Returns the collection of interface method refs.
     * 
     * @return A collection containing the interface method refs.
     */
    public final Collection interfaceMethodRefs() {
        // A live view of the map's values, so entries added later appear in it.
        return interfaceRefCache.values();
    }

    /**
     * Returns the collection of field ref values.
     * 
     * @return A collection containing the field refs.
     */
    public final Collection fieldRefValues() {
        // A live view of the field reference values.
        return fieldRefCache.values();
    }

    /**
     * Returns the collection of method refs.
     * 
     * @return A collection containing the method refs.
     */
    public final Collection methodRefs() {
        // A live view of the member reference values.
        return memberRefCache.values();
    }
}
