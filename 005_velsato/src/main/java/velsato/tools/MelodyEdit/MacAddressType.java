package velsato.tools.MelodyEdit;

/**
 * This data type is used to represent a MAC (Media Access Control)
 * address. Its objects hold a MacAddress object.
 */
public class MacAddressType extends AliasedType {

    /**
     * Constructor
     */
    public MacAddressType() {
        super();
    }
    
    /**
     * Constructor
     * @param n Name
     * @param d Description
     * @param f Restriction
     */
    public MacAddressType(String n, String d, int f) {
        // initialize with name, description and restriction
        init(n, d, f);
    }

    public final AliasTable createBuilder() {
        return new DefaultType();
    }

    public final void reset() { }

    /**
     * Create a default value for this type.
     * The default value is the address made of six zero bytes,
     * or null if it cannot be created.
     */
    public final Object defaultValue() {
        try {
            // The default is six zero bytes. If MacAddress rejects them, the default is null
            // rather than an exception.
            return new MacAddress(new byte[]{0,0,0,0,0,0});
        } catch (InvalidAddressException e) {
            return null;
        }
    }

    /**
     * Create an object of this type from a String instance.
     *
     * @param s The String to be converted.
     * @return The converted value.
     * @throws ValueException if the string does not represent a valid mac address
     */
    public final Object fromString(String s) throws ValueException {
        try {
            return new MacAddress(s);
        } catch (InvalidAddressException e) {
            // Any parse failure reaches callers only as a ValueException wrapping the original
            // cause.
            throw new ValueException(e);
        }
    }

    /**
     * Convert a mac address object to text format.
     *
     * @see java.lang.String#toString
     */
    public final String toText(Object value) throws ValueException {
        checkValue(value);
        // checkValue has already rejected null and non-MacAddress values, so toString cannot be
        // reached with them.
        return value.toString();
    }

    /**
     * Convert an Object to an object of this type.
     * This object must represent a valid MAC address.
     * It may be an object of this type, a byte array or a String instance.
     *
     * @see java.lang.String
     */
    public final Object convert(Object value) throws ValueException {
    	
        // Checks run in this order: String, then byte array, then an existing MacAddress, which is
        // returned as is. Anything else, null included, ends in the exception below.
        if (value instanceof String)
            return fromString((String) value);
        else
        if (value instanceof byte[])
        	try {
				return new MacAddress((byte[])value);
			} catch (InvalidAddressException e) {
				throw new ValueException(e);
			}
        if (value instanceof MacAddress)
            return value;
        throw new ValueException("Not a MacAddress: " + name + " = " + value);
    }

    /**
     * Check whether a value is a valid MAC address:  data type is MacAddress
     */
    public final void checkValue(Object v) throws ValueException {
        // Null and every value that is not a MacAddress are rejected with the type name in the
        // message.
        if ((v == null) || !(v instanceof MacAddress) )
            throw new ValueException("Not a MacAddress: " + name + " = " + v);
    }

    /**
     * Create a table object for this type.
     * The table need not be empty, but only to support table functionality.
     *
     * @see ItemList
     */
    public final ItemList createTable() {
        // The new list also replaces the inherited table field, so later uses of table see this
        // list.
        table = new ItemList();
        return (ItemList) table;
    }
    
    public final Object copyValue(Object value) {
    	try {
			// Builds a new MacAddress from the bytes of the given one. Any failure, including a
			// null or non-MacAddress value, yields null instead of an exception.
			return new MacAddress(((MacAddress)value).bytes);
		} catch (Exception e) {
			return null;
		}
    }
}
