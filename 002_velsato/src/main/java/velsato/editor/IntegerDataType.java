package velsato.editor;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

/**
 * integer data type sets integer specific stuff
 */
public class IntegerDataType extends LongDataType implements ConfigurableDataType {

    /**
     * integer specific initialization
     * 
     */
    public IntegerDataType() {
        // Narrows the inherited long range to the int range with step 1.
        super();
        // If the restriction is rejected, the type keeps no range.
        try {
            createLongRangeRestriction().addRange(
                    Integer.MIN_VALUE, Integer.MAX_VALUE, 1, null);
        } catch (InvalidRestrictionException ex) {
        }
    }

    /**
     * get object
     * 
     * @return Integer(0)
     */
    @Override
    public Object getInitObject() {
        return Integer.valueOf(0);
    }

    /**
     * get object from String
     * 
     * @return Integer
     */
    @Override
    public Object fromString(String str) throws DataTypeException {
        // first check if it is an alias
        if (m_aliasTable != null) {
            // Aliases win over numeric parsing. The alias value is narrowed by intValue, so a long
            // such as 2^32+1 becomes 1.
            Number number = (Number) m_aliasTable.getValueByAlias(str);
            if (number != null) {
                return Integer.valueOf(number.intValue());
            }
        }

        // alias not found >>> try string conversion

        try {
            // try to convert String to Integer
            int integer = Integer.parseInt(str);
            return Integer.valueOf(integer);
        } catch (NumberFormatException ex) {
            // not a valid integer value
            throw new InvalidValueException("Not a int value: '" + str + "'");
        }
    }

    /**
     * convert value from long to Integer
     * 
     * @param value
     * @return Integer instance
     */
    @Override
    public Object convertValue(Object value) throws DataTypeException {
        // Narrows any Number; long values outside the int range wrap around.
        return Integer.valueOf(((Number) value).intValue());
    }

    /**
     * get next value
     */
    @Override
    public Object getNextValue(Object current) {
        // Stepping is done by the long type; null from it stays null.
        Number next = (Number) super.getNextValue(((Number) current));
        if (next != null) {
            return Integer.valueOf(next.intValue());
        }
        return null;
    }

    /**
     * get previous value
     */
    @Override
    public Object getPreviousValue(Object current) {
        Number previous = (Number) super.getPreviousValue(((Number) current));
        if (previous != null) {
            return Integer.valueOf(previous.intValue());
        }
        return null;
    }

    /**
     * create clone
     */
    @Override
    public Object getCloneOf(Object object) {
        // Creates a distinct Integer instance, unlike valueOf.
        return new Integer(((Number) object).intValue());
    }

    /**
     * get default value
     */
    @Override
    public Object getDefaultValue() throws DataTypeException {
        Number longValue = (Number) super.getDefaultValue();
        return Integer.valueOf(longValue.intValue());
    }

    /**
     * Factory for creating a new choice restriction of a data type.
     * 
     * @return a choice restriction that is assigned to the data type.
     */
    public ChoiceRestriction createChoiceRestriction() {
        // Replaces the current restriction, including the int range set in the constructor.
        m_restriction = new ChoiceRestriction();
        return ((velsato.util.datatype.restrictions.ChoiceRestriction) m_restriction);
    }

}
