package velsato.tools.FontEdit;

public class ByteType extends LongValueType implements Environment
{
    /** Public constructor. */
    public ByteType()
    {
        try {
            // Limits values to -128..127 in steps of 1.
            newRangeRestriction().setRange( Byte.valueOf( Byte.MIN_VALUE ),
                    Byte.valueOf( Byte.MAX_VALUE ), Integer.valueOf( 1 ), null );
        } catch (PointException e) {
            // ignored
        }
    }

    /**
     * Return the default value for this simple data item.
     * 
     * @return default value for this simple data item.
     */
    public final Object getDefaultValue()
    {
        return (Byte.valueOf( (byte)0 ));
    }

    /**
     * Return value for name, or null if not known.
     * 
     * @param name the specified name
     * @return value or null.
     * @throws TypeException if this item is not of the expected type.
     */
    public final Object lookup( String name ) throws TypeException
    {
        // A registered name takes precedence over numeric parsing. A registered 300 comes back as
        // 44, because byteValue keeps only the low 8 bits.
        if (nameRegistry != null) {
            Number valueByte = (Number)nameRegistry.objectFor( name );
            if (valueByte != null)
                return (Byte.valueOf( valueByte.byteValue() ));
        }
        try {
            // The boxed result holds a byte. Text outside -128..127, such as "200", fails to parse
            // and is reported as an invalid value.
            return (Byte.valueOf( Byte.parseByte( name ) ));
        } catch (NumberFormatException e) {
            throw new InvalidValueException( "Not a byte value: '" // NOI18N
                    + name + "'" ); // NOI18N
        }
    }

    /**
     * Returns object in byte coercion.
     * 
     * @param object the specified object.
     * @return the specified object coerced to an object of byte.
     */
    public final Object coerceToByte( Object object ) throws TypeException
    {
        // Narrowing keeps only the low 8 bits, so 130 becomes -126.
        return (Byte.valueOf( ((Number)object).byteValue() ));
    }

    /**
     * Return a copy of the specified object of this simple data item.
     * 
     * @param object the specified object.
     * @return copy of object.
     */
    public final Object copyValue( Object object )
    {
        // The constructor always creates a distinct Byte object, not a cached instance.
        return (new Byte( ((Number)object).byteValue() ));
    }

    /**
     * Return the current value of the simple data item as a byte.
     * 
     * @return the current typed value of the simple data item.
     * @throws TypeException if this is an invalid simple data item.
     */
    public final Object getValue() throws TypeException
    {
        return (Byte.valueOf( ((Number)super.getValue()).byteValue() ));
    }

    /**
     * Replace the restriction of this data item by a new ObjectCollection.
     * 
     * @return the new ObjectCollection.
     */
    public final ObjectCollection getRoot()
    {
        // Each call discards the previous restriction, including the range set in the constructor.
        restriction = new ObjectCollection();
        return ((ObjectCollection)restriction);
    }

}
