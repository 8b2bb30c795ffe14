package velsato.ide;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

/**
 * A ShortDataType class allows to handle shorts literals.
 * 
 */
public class ShortDataType extends LongDataType
	implements RestrictableDataType{

	/**
	* Default constructor.
	* A ShortDataType is per default restricted to the range of
	* shorts.
	* 
	 */
	public ShortDataType(){
		try{
			// Limits the values to -32768..32767 in steps of 1. If the restriction cannot be set
			// up, the exception is swallowed and the type is left without this range.
			createLongRangeRestriction().addRange(
				(short)Short.MIN_VALUE,
				(short)Short.MAX_VALUE,
				1,
				null);
		}catch(InvalidRestrictionException e){
		}
	}

	/**
	* Gets the value to be used for initialized a variable of this
	* datatype. The value is the one made of binary 0.
	* 
	 */
	public Object getInitObject(){
		return (short) 0;
	}

	/**
	* Interprets a value corresponding to this DataType in string representation.
	* 
	 */
	public Object fromString(String s) throws DataTypeException{
		if (m_aliasTable != null) {
			// An alias wins over numeric parsing. Its value is narrowed to short, so an alias of
			// 70000 yields 4464.
			Number result = (Number) m_aliasTable.getValueByAlias(s);
			if (result != null) return result.shortValue();
		}
		try {
			// Text outside the short range, such as "40000", fails to parse and is reported as not
			// a short value.
			return Short.parseShort(s);
		} catch (NumberFormatException nfe) {
			throw new InvalidValueException("Not a short value: '" + s + "'");
		}

	}

	/**
	* Converts a value of any type correspondent to this DataType. The type
	* of the given value has to be converted to short type.
	* @param value the value to be converted
	* 
	 */
	public Object convertValue(Object value) throws DataTypeException{
		// Narrows without any range check, so 40000 becomes -25536. A value that is not a Number
		// throws ClassCastException.
		return ((Number)value).shortValue();
	}

	/**
	* Gets the next valid value of the restriction, corresponding to the given
	* last value.
	 * @param last The last found value of the values of this restriction
	 * @return the next found value of this restriction.
	 */
	public Object getNextValue(Object last){
		// The parent steps through long values and the result is narrowed to short. Null means
		// there is no further value.
		Number result = (Number) super.getNextValue(((Number)last).longValue());
		return result != null ? (Object) result.shortValue() : null;
	}

	/**
	* Gets the previous valid value of the restriction, corresponding to the
	* given last value.
	 * @param last The last found value of the values of this restriction
	 * @return the previous found value of this restriction.
	 */
	public Object getPreviousValue(Object last){
		Number result = (Number) super.getPreviousValue(((Number)last).longValue());
		return  result != null ? (Object) result.shortValue() : null;
	}

	/**
	* Clones a value of the datatype.
	* 
	 */
	public Object getCloneOf(Object value){
		return new Short(((Number)value).shortValue());
	}

	/**
	* Gets the default value of this datatype.
	* 
	 */
	public Object getDefaultValue() throws DataTypeException{
		return ((Number)super.getDefaultValue()).shortValue();
	}

	// Access methods for Interfaces
	public ChoiceRestriction createChoiceRestriction(){
		// Replaces any existing restriction, including the short range set in the constructor.
		m_restriction = new ChoiceRestriction();
		return (ChoiceRestriction)m_restriction;
	}
}
