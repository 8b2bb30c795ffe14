package velsato.ide;

import velsato.editor.ConfigurableDataType;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

/** This data type processes JVM <em>byte</em> values.
  * Next value, previous value, minimum and maximum values depend on restrictions.
  */
public class ByteDataType extends LongDataType implements RestrictableDataType, ConfigurableDataType {

	/** Creates a ByteDataType object with restrictions to Byte range. */
	public ByteDataType() {
		try {
			// Allows -128..127 in steps of 1. The declared exception is ignored, so construction
			// never fails.
			createLongRangeRestriction().addRange(Byte.MIN_VALUE, Byte.MAX_VALUE, 1, null);
		} catch (InvalidRestrictionException e) { /* ignored */ }
	}

	/** Returns an initial value.
	  * @return the initial value.
	  */
	public Object getInitObject() {
		return new Byte((byte)0);
	}

	/** Determines a byte value from a String.
	  * @param s A string with a valid byte number or an alias.
	  * @return the value of the alias as a Byte object, else the parsed number.
	  * @throws DataTypeException if string is not a byte number.
	  */
	public Object fromString(String s) throws DataTypeException {
		if (m_aliasTable != null) {
			// An alias takes precedence over parsing. Its value is narrowed to byte, so an alias
			// of 300 gives 44.
			Number alias = (Number)m_aliasTable.getValueByAlias(s);
			if (alias != null) return new Byte(alias.byteValue());
		}
		byte b;
		// Try to parse the string
		try {
			// Only decimal text from -128 to 127 parses. "128" or "0x10" end in
			// InvalidValueException.
			b = Byte.parseByte(s);
		} catch (NumberFormatException e) {
			throw new InvalidValueException("Not a byte value: '"+s+"'");
		}
		return new Byte(b);
	}

	/** Converts a generic number to the representation of the current data type.
	  * @param o The number as a Number object.
	  * @return the corresponding Byte object representing the byte value.
	  */
	public Object convertValue(Object o) throws DataTypeException {
		// Narrows without a range check, so 200 becomes -56.
		return new Byte(((Number)o).byteValue());
	}

	/** Gets the next linear byte value. That value depends on the current
	  * restrictions.
	  * @param o the current byte value as a Number object.
	  * @return the next byte value, or null if there is none.
	  */
	public Object getNextValue(Object o) {
		// Steps in long against the restrictions and narrows the result. Returns null when the
		// restrictions allow no further value.
		Number result = (Number)super.getNextValue(((Number)o).longValue());
		return result != null ? new Byte(result.byteValue()) : null;
	}

	/** Gets the previous linear byte value. That value depends on the current
	  * restrictions.
	  * @param o the current byte value as a Number object.
	  * @return the previous byte value, or null if there is none.
	  */
	public Object getPreviousValue(Object o) {
		Number result = (Number)super.getPreviousValue(((Number)o).longValue());
		return result != null ? new Byte(result.byteValue()) : null;
	}

	/** Creates a clone of this object.
	  * @param o the object to be cloned.
	  * @return the cloned object.
	  */
	public Object getCloneOf(Object o) {
		return new Byte(((Number)o).byteValue());
	}

	/** Returns the default value of the defined data type.
	  * @return the default value of the defined data type.
	  * @throws DataTypeException if the default value cannot be determined.
	  */
	public Object getDefaultValue() throws DataTypeException {
		return new Byte(((Number)super.getDefaultValue()).byteValue());
	}

	/** Creates a simple choice restriction which allows no values.
	  * @return created choice restriction.
	  */
	public ChoiceRestriction createChoiceRestriction() {
		// Replaces the current restriction, including the byte range set by the constructor.
		m_restriction = new ChoiceRestriction();
		return (ChoiceRestriction)m_restriction;
	}
}
