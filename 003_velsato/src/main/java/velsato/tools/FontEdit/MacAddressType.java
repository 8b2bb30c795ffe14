package velsato.tools.FontEdit;

/**
 * Run-time type-factory class for MAC address value object.
 */
public class MacAddressType extends BaseType {
    // ----------------------- Constructors --------------------------

    /**
     * Create type-info for a MAC address
     */
    public MacAddressType() {
    }

    /**
     * Create type-info for a MAC address
     */
    public MacAddressType(String namespace, String name, int id) {
        initialize(namespace, name, id);
    }

    // ------------------ Implementation of abstract methods -------------------
    /**
     * Create a name registry for this run-time type-info
     * @return the newly created registry
     */
    @Override
    public final NameRegistry getActive() {
        // Each call returns a new ExportTreeNode and nothing is cached here, so a caller that
        // needs one shared registry must keep the returned instance.
        return new ExportTreeNode();
    }

    /**
     * Check the consistency of the current state of the type-info.
     */
    @Override
    public final void checkConsistency() {
    }

    /**
     * Create the initial value object for this run-time type-info:
     * an all-zero MAC address.
     * @return the newly created value object
     */
    @Override
    public final Object createInitialValue() {
        try {
            // Six zero bytes, the length the value's javadoc calls an all-zero MAC address. The
            // catch is required because the constructor declares InvalidAddressException.
            return new MacAddress(new byte[]{0,0,0,0,0,0});
        } catch(InvalidAddressException ia) {
            // Never happens.
            return null;
        }
    }

    /**
     * Create a value object of the proper type for this type-info from a token.
     * @param token the input token to read the value from.
     * @return the newly created value object.
     * @throws TypeException if the input token does not represent a valid value of this type.
     */
    @Override
    public final Object lookup(String token) throws TypeException {
        try {
            return new MacAddress(token);
        } catch(InvalidAddressException ia) {
            throw new TypeException(ia);
        }
    }

    /**
     * Create a textual representation for a value object of the proper type for this type-info.
     * @param value object for which the textual representation is requested
     * @return the textual representation of the value
     * @throws TypeException if the value object is invalid.
     */
    @Override
    public final String toText(Object value) throws TypeException {
        // The check runs first, so null or a foreign object never reaches toString here.
        checkValue(value);
        return(value.toString());
    }

    /**
     * Cast an object to this type. A string or byte-array is converted
     * into a new MAC address; a MAC address is returned as it is.
     * @param value of some type to be cast to this type.
     * @return the resulting value object of this type.
     * @throws TypeException if the value is not compatible.
     */
    @Override
    public final Object cast(Object value) throws TypeException {
        // Strings go through lookup, so they are parsed exactly like input tokens.
        if(value instanceof String) return lookup((String)value);
        if(value instanceof byte[]) {
            try {
                return new MacAddress((byte[])value);
            } catch(InvalidAddressException ia) {
                throw new TypeException(ia);
            }
        }
        // An existing MacAddress is returned as the same instance. Use copyValue to get a separate
        // one.
        if(value instanceof MacAddress) return value;
        throw new TypeException("Not a MacAddress: " + name + " = " + value);
    }

    /**
     * Check a value object for validity with respect to this type.
     * @param value of some type to be checked.
     * @throws TypeException if the value is not compatible.
     */
    @Override
    public final void checkValue(Object value) throws TypeException {
        // Only a non-null MacAddress passes. Null and every other type fall through to the
        // exception.
        if(value != null) if(value instanceof MacAddress) return;
        throw new TypeException("Not a MacAddress: " + name + " = " + value);
    }

    /**
     * Create a new value collection and install it as the restriction of this type.
     * @return the new collection.
     */
    public final ObjectCollection createCollection() {
        // Replaces any earlier restriction, so every call discards the previous collection.
        restriction = new ObjectCollection();
        return (ObjectCollection)restriction;
    }

    /**
     * Create a copy of a MAC address value.
     * @param value the MAC address to copy.
     * @return the copy, or null if the value cannot be copied.
     */
    public final Object copyValue(Object value) {
        try {
            // A null or non-MacAddress value throws on the cast or field access. Every exception
            // is mapped to a null result instead of propagating.
            return new MacAddress(((MacAddress)value).bytes);
        } catch(Exception e){
        	return null;
        }
    }
}
