package velsato.editor;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidRestrictionException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

/**
 * Implements the data type for short values.
 */
public class ShortDataType extends LongDataType implements ConfigurableDataType 
{
  /**
   * Creates the datatype.
   */
  public ShortDataType() 
  {
    // The default range is the full short range, -32768 to 32767 in steps of 1. If the restriction
    // rejects it, the type is left without this range.
    try 
	  {
      // load the default range.
      createLongRangeRestriction().addRange((short)Short.MIN_VALUE, 
                   (short)Short.MAX_VALUE, 1, null);
    }
    catch(InvalidRestrictionException ex) 
	  {
      // ignored
    }
  }

  @Override
  public Object getInitObject() {
    return new Short((short)0);
  }

  @Override
  public Object fromString(String str) throws DataTypeException 
  {
    // try aliases first
    if (m_aliasTable != null) {
      // Aliases are tried before numeric parsing. An alias value outside the short range is
      // narrowed, so 40000 becomes -25536.
      Number valNbr = (Number)m_aliasTable.getValueByAlias(str);
      if (valNbr!=null) {
        return new Short(valNbr.shortValue());
      }
    }

    // now try it as number.
    try {
      return new Short(Short.parseShort(str));
    }
    catch(NumberFormatException ex) {
      throw new InvalidValueException("Not a short value: '" + str+"'");
    }
  }


  /**
   * Converts the given number to a short value.
   * @param value number to convert
   * @return the value as short
   */
  @Override
  public Object convertValue(Object value) throws DataTypeException 
  {
    // Narrows without a range check, so 70000 becomes 4464.
    return new Short(((Number) value).shortValue());
  }


  /**
   * Gets the next value of a given value.
   * Uses underlying restriction.
   * @param from get a new value which is based on the from value
   * @return a result (if any) or null if no more values exist.
   */
  @Override
  public Object getNextValue(Object from)  
  {
    // The superclass steps through the restriction in long, and the result is narrowed back to
    // short.
    Number res = (Number)super.getNextValue(((Number)from).longValue());
    if (res!=null) return new Short(res.shortValue());
    return null;
  }

  /**
   * Gets the previous value of a given value.
   * Uses underlying restriction.
   * @param from value which is used to compute the new value
   * @return a result (if any) or null if no previous value exists.
   */
  @Override
  public Object getPreviousValue(Object from)  
  {
    Number res = (Number)super.getPreviousValue(((Number)from).longValue());
    if (res!=null) return new Short(res.shortValue());
    return null;
  }
  /**
   * Clones the given value.
   * @param value value to clone
   * @return clone of value
   */
  @Override
  public Object getCloneOf(Object value) {
    return new Short(((Number)value).shortValue());
  }

  /**
   * Gets the default value as short.
   * @return the default value.
   */
  @Override
  public Object getDefaultValue() throws DataTypeException {
    return new Short(((Number)super.getDefaultValue()).shortValue());
  }

  /**
   * Creates a new choice restriction.
   */
  public ChoiceRestriction createChoiceRestriction() {
    // Replaces any existing restriction, including the default range set in the constructor.
    m_restriction = new ChoiceRestriction();
    return (ChoiceRestriction)m_restriction;
  }
}
