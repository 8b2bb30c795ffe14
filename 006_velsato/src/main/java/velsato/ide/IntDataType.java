package velsato.ide;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

/**
 * Defines an integer datatype
 */
public class IntDataType extends LongDataType implements RestrictableDataType {

    //////////////////////////////////////////////////////////////////////
    //                          CONSTRUCTORS
    //////////////////////////////////////////////////////////////////////

    /** constructs an int datatype restricted to the Integer range
     */
    public IntDataType() {
        super();

        try {
            // Limits values to the int range with a step of 1, using the long-based range
            // restriction from LongDataType.
            createLongRangeRestriction().addRange( (long) Integer.MIN_VALUE, (long) Integer.MAX_VALUE, 1, null);
        } catch (InvalidRestrictionException ex) {
        }

    };

    //////////////////////////////////////////////////////////////////////
    //                  ABSTRACT METHOD DEFINITION
    //////////////////////////////////////////////////////////////////////

    /**
     * Get the specified value of this datatype.
     * By default this should be 0, but subclasses may override
     * this with more specific information.
     *
     * @return  the initialized value of this datatype.
     */
    @Override
    public Object getInitObject() { return Integer.valueOf( 0 ); }

    /**
     * Returns an Integer corresponding to the passed string.
     * If the string is a known alias, the aliased value is returned,
     * otherwise the string is parsed as a decimal int.
     *
     * @param  string   The string which contains the number represention.
     * @return Returns  an Integer representing the number
     * @throws velsato.util.datatype.exceptions.InvalidValueException
     *                  when the string is neither an alias nor an int value.
     */
    @Override
    public Object fromString( String string) throws DataTypeException {
        Number value_obj;
        // The alias lookup comes first, so an alias wins over parsing the same text. Aliased
        // values are narrowed with intValue(), so a long alias outside the int range wraps; for
        // example, 4294967297 becomes 1.
        if ((m_aliasTable != null) && ((value_obj = (Number) m_aliasTable.getValueByAlias( string)) != null)) {
            // Value is an alias
            return Integer.valueOf( value_obj.intValue());
        } else {
            try {
                // parseInt accepts only an optional sign and decimal digits. "0x10", "1.0" or
                // "2147483648" throw, and end up as InvalidValueException.
                return (Integer.parseInt( string));
            } catch( NumberFormatException e) {
                // of course this is no Integer so throw InvalidValueExcption
                throw new InvalidValueException( "Not a int value: '" + string + "'");
            }
        }
    }


    /**
     * Converts the specified Number into an Integer.
     */
    @Override
    public Object convertValue( Object obj) throws DataTypeException {
        // Any Number is narrowed with intValue(). A Long beyond the int range wraps, and a Double
        // is truncated toward zero, so 3.9 gives 3 and -3.9 gives -3. A non-Number throws
        // ClassCastException.
        return (Integer.valueOf( ((Number) obj).intValue()));
    }

    /**
     * returns the value above the given one if it is
     * in a valid range or null if there is no value above
     * or the given value is above all valid ranges.
     * @param current   The Object representing the current value
     *              which is not null
     * @return The next Object above the current one or null
     */
    @Override
    public Object getNextValue( Object current) {
        // LongDataType does the stepping. A non-null result is narrowed back so callers see an
        // Integer.
        Number number = (Number) super.getNextValue( (Number) current);
        if (number != null) {
            return (Integer.valueOf( number.intValue()));
        } else {
            return null;
        }
    }

    /**
     * returns the value below the given one if it is
     * in a valid range or null if there is no value below
     * or the given value is below all valid ranges.
     *
     * @param current   The Object representing the current value
     *              which is not null
     * @return The next Object below the current one or null
     * @see     java.lang.Number#intValue()
     */
    @Override
    public Object getPreviousValue( Object current) {
        // Same narrowing as getNextValue, in the downward direction.
        Number number = (Number) super.getPreviousValue( (Number) current);
        if (number != null) {
            return (Integer.valueOf( number.intValue()));
        } else {
            return null;
        }
    }


    /**
     * Returns a clone of the passed object which
     * may safely returned by getValue or exposed to the outside.
     *
     * @param obj  The Object to clone
     * @return a cloned object.
     */
    @Override
    public Object getCloneOf( Object obj) {
        // new Integer always yields a distinct object, unlike Integer.valueOf, which may return a
        // cached instance.
        return (Object) new Integer( ((Number) obj).intValue());
    }

    /**
     * Returns this datatype's default value as an Integer.
     *
     * @return The default value
     */
    @Override
    public Object getDefaultValue() throws DataTypeException  {
        // Narrows the LongDataType default to an Integer.
        Number number = (Number) super.getDefaultValue();
        return (Integer.valueOf( number.intValue()));
    }

    //////////////////////////////////////////////////////////////////
    //        OVERRIDING RESTRICTION HANDLING METHODS
    /////////////////////////////////////////////////////////////////

    /**
     *  Creates a new choice restriction and makes it the current restriction.
     */
    public ChoiceRestriction createChoiceRestriction() {
        // Overwrites m_restriction, so the restriction in effect before is replaced rather than
        // combined.
        m_restriction = new ChoiceRestriction();
        return (ChoiceRestriction) m_restriction;
    }

}
