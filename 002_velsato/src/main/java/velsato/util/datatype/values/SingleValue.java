package velsato.util.datatype.values;

import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.AbstractPrimitiveValue;
import velsato.util.datatype.AbstractValue;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.DataTypeReadValueException;

/**
 * Instances of SingleValue keep a single java.lang.Object as value.
 * @see IDataType
 */
public class SingleValue 
	extends AbstractPrimitiveValue
{
	public Object m_value;
	
	/**
	 * Creates a new SingleValue with the given data type. 
	 * The value that is generated with this constructor will be equal to the default value of the given data type.
	 * @param dataType - Data type for the new SingleValue.
	 */
	public SingleValue(AbstractPrimitiveDataType dataType)
	{
		super(dataType);
		
		m_value = getDefaultValue();
	}
	
	/**
	 * Sets the data type of this single value to the given value.
	 * @param dataType - New data type of the SingleValue.
	 */
	public void setDataType(IDataType dataType)
		throws DataTypeException
	{
		if (!(dataType instanceof AbstractPrimitiveDataType))
			throw new DataTypeException("Incompatible data type!");
		
		// The current value is carried over through its string form: it is printed with the old
		// type and parsed with the new one. A null representation leaves m_value as it is.
		AbstractPrimitiveDataType oldDataType = (AbstractPrimitiveDataType)m_dataType;
		String oldValueRep = oldDataType.toString(m_value);
		Object newValue = m_value;
		
		if (oldValueRep != null)
			newValue = ((AbstractPrimitiveDataType)dataType).fromString(oldValueRep);
		
		m_dataType = (AbstractPrimitiveDataType) dataType;
		m_value = newValue;
		
		// The default value is converted the same way. If it cannot be parsed, the default is
		// dropped to null instead of failing the type change.
		if (m_defaultValue != null)
		{
			try
			{
				String defaultValueRep = oldDataType.toString(m_defaultValue);
								
				if (defaultValueRep != null)
					m_defaultValue = ((AbstractPrimitiveDataType)m_dataType).fromString(defaultValueRep);
			}
			catch (DataTypeException e)
			{
				m_defaultValue = null;
			}
		}
		
		// Data type changed event.
		fireEvent(2);
	}
	
	/**
	 * Sets the value of the SingleValue object.
	 * The setValue operation checks the value to avoid invalid values for the value of the SingleValue.
	 * For doing the checking the value that is tried to set will be converted to a value compatible to the data type of this single value. 
	 * The converted value will be checked and will be the value for the object, if it is valid.
	 * @see AbstractPrimitiveDataType#convertValue(Object)
	 * @param newValue - New value for the SingleValue object.
	 * @throws DataTypeException
	 */
	public void setValue(Object newValue)
		throws DataTypeException
	{
		// Check the new value to avoid that the new
		// value will become an illegal one.
		((AbstractPrimitiveDataType)m_dataType).checkValue(newValue);
		
		// Both the raw input and its converted form must pass checkValue before anything is
		// assigned.
		Object convertedValue = ((AbstractPrimitiveDataType)m_dataType).convertValue(newValue);
		
		((AbstractPrimitiveDataType)m_dataType).checkValue(convertedValue);
		
		Object oldValue = m_value;
		m_value = convertedValue;
		
		// The event fires only on a real change, compared null-safely with equals. Setting an
		// equal value stays silent.
		if (((oldValue == null) && (m_value != null)) ||
			((oldValue != null) && (m_value == null)) ||
			((oldValue != null) && (m_value != null) && (!oldValue.equals(m_value))))
		{
			// Value changed event.
			fireEvent(1);
		}
	}

	public void checkValue()
		throws DataTypeException
	{
		((AbstractPrimitiveDataType)m_dataType).checkValue(m_value);
	}	
	
	public Object getValue()
	{
		return m_value;
	}

	/**
	 * Since this is a single value, this will return itself.
	 * @param aID - Something like "config[3].test[5].multiValue".
	 * @return always itself (this).
	 */
	public AbstractValue getAbstractValue(String aID)
		throws DataTypeException
	{
		return this;
	}
	
	/**
	 * Creates a clone of this SingleValue.
	 */
	public SingleValue clone() 
	{
		// The constructor fills in the default value, which is then overwritten with a clone of
		// the current value.
		SingleValue sv = new SingleValue((AbstractPrimitiveDataType) this.m_dataType);
		sv.m_value = m_dataType.getCloneOf(m_value);

		if (m_defaultValue != null)
			sv.m_defaultValue = m_dataType.getCloneOf(m_defaultValue);
		
		return sv;
	}

	/**
	 * Reads the value from another single value. If the given value could not be read from, then an exception
	 * is throw and the value remains unchanged.
	 */
	public void readValueFrom(AbstractValue value)
		throws DataTypeReadValueException
	{
		try
		{
			// A value that is not a SingleValue, or a value that setValue rejects, throws before
			// assignment, so the current value stays unchanged.
			setValue(((SingleValue)value).getValue());
		}
		catch (Exception e)
		{
			throw new DataTypeReadValueException("Value is not a compatible single value!");
		}
	}
}
