package velsato.tools.FontEdit;

/**
 * Type definition for IP addresses.
 */

public class Ip4Type extends BaseType {
    
    /**
     * This constructor leaves init uncalled.
     */
    public Ip4Type() {
    }
    
    public Ip4Type(String name, String reference, int defkind) {
        init(name, reference, defkind);
    }
    
    @Override
    public final NameRegistry createNameRegistry() {
        return new SimpleNameRegistry();
    }
    
    @Override
    public final void initialize() {
    }
    
    /**
     *  Returns a zero-value for this type.
     *
     */

    @Override
    public final Object getZeroValue() {
        try {
            return new IpAddress(new byte[] { 0,0,0,0 });
        } catch (InvalidAddressException e) {
            // cannot occur
            return null;
        }
    }

    /**
     * Creates an Object from this type using the specified String.
     * @param theString the String representing an Object of this type.
     * @return the created Object.
     * @exception TypeException if the specified String is not compatible with this type.
     */

    @Override
    public final Object fromString(String theString) throws TypeException  {
        try {
            return new IpAddress(theString);
        } catch (InvalidAddressException e) {
            // Invalid ip address
            throw new TypeException(e);
        }
    }

    /**
     * Stores the specified Object as String.
     * @param theObject the Object to store
     * @return the name of the Object
     * @exception TypeException if the Object is not of this type
     */

    @Override
    public final String valueToString(Object theObject) throws TypeException {
        // Rejects null and any object that is not an IpAddress before calling toString.
        checkValue(theObject);
        return theObject.toString();
    }
    
    /**
     * Creates an Object from this type using the specified Java Object.
     * @param theObject the Java Object representing an Object of this type
     * @return the created Object that is of this type.
     * @exception TypeException if the specified Java Object is incompatible with this type.
     */
    @Override
    public final Object fromObject(Object theObject) throws TypeException {
        // Accepts a String, a byte array or an IpAddress; any other type throws TypeException.
        if (theObject instanceof String) {
            return fromString((String)theObject);
        } else if (theObject instanceof byte[]) {
            try {
                return new IpAddress((byte[])theObject);
            } catch (InvalidAddressException ex) {
                throw new TypeException(ex);
            }
        } else if (theObject instanceof IpAddress) {
            // The same instance is returned; copyValue gives a separate one.
            return theObject;
        }
        
        throw new TypeException("Not an IPAddress: " + name + " = " + theObject + " " + (theObject == null ? null : theObject.getClass()));
    }
    
    /**
     * Tests whether the specified Java Object is compatible with this type.
     * @param theObject the Java Object to test.
     * @exception TypeException if the specified Java Object is incompatible with this type.
     */
    @Override
    public final void checkValue(Object theObject) throws TypeException {
        if (theObject == null || !(theObject instanceof IpAddress)) {
            throw new TypeException("Not an IPAddress: " + name + " = " + theObject);
        }
    }
    
    public final ObjectCollection createCollection() {
        // Each call replaces the stored collection with a new, empty one.
        collection = new ObjectCollection();
        return (ObjectCollection)collection;
    }
    
    public final Object copyValue(Object theObject) {
            try {
                // A null or non-IpAddress argument gives null instead of an exception.
                return new IpAddress(((IpAddress)theObject).bytes);
            } catch (Exception e) {
                return null;
            }
        
    }
}
