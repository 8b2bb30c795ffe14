package velsato.util.datatype;

import velsato.util.datatype.exceptions.DataTypeException;

/** Common-data type-specific part of all primitive DataTypeValues.<br>
 * Primitive Values are the leafs of the DataTypeValue-Tree. They don't 
 * have any Childs and can be instantiated. This Class represents
 * the behaviour which is common to all primitive Values of those data types.
 * 
 */
public abstract class AbstractPrimitiveValue extends AbstractValue{

//	 *****************************************************************************
//	 * -Member Variables-
//	 * *****************************************************************************	
	/** Aliastable instance for this value */
	public AbstractAliasTable m_aliasTable;
	/** Standard value of datatype */
	public Object m_defaultValue;
	
//	 *****************************************************************************
//	 * -C'tors-
//	 * *****************************************************************************
	public AbstractPrimitiveValue(AbstractPrimitiveDataType dataType){		
		super(dataType);
	}
	
//	 *****************************************************************************
//	 * -Getters and Setters-
//	 * *****************************************************************************	
	/** Used to set the default value
	 * 
	 * @param value Actual default value
	 * @throws DataTypeException
	 */
	public void setDefaultValue(Object value) throws DataTypeException {
		// Only non-null values are validated. Null clears the default, so getDefaultValue then
		// falls back to the data type's default.
		if (value!=null) {
			((AbstractPrimitiveDataType)m_dataType).checkValue(value);
		}
		m_defaultValue = value;
	}

	/** Used to get the default value
	 * 
	 * @return Actual default value or null
	 */	
	public Object getDefaultValue() {
		if (m_defaultValue!=null)
			return m_defaultValue;
		else
			try {
				// A DataTypeException from the data type is turned into a null result.
				return m_dataType.getDefaultValue();
			} catch (DataTypeException e) {
				return null;
			}
	}
	
	// -Abstract Methods-
	
	/** Sets a new value.
	 * 
	 * @param value New value which should replace the old one
	 * @throws DataTypeException 
	 */
	public abstract void setValue(Object value) throws DataTypeException;
	
	/** Returns the current Value of this Data
	 * 
	 * @return Actual value
	 */
	public abstract Object getValue();
	
//	 *****************************************************************************
//	 * -Public Methods-
//	 * *****************************************************************************
	
	/**
	 * Accept method for visitor-pattern.
	 * 
	 * @param visitor
	 */
	public void accept(IDataTypeVisitor visitor) {
		((AbstractPrimitiveDataType)m_dataType).accept(visitor);
		// The data type is visited first. Only an extended visitor's editor is bound to this
		// value.
		if (visitor instanceof IExtendedDataTypeVisitor) {
			((IExtendedDataTypeVisitor)visitor).getEditor().setDataTypeValue(this);
		}
	}
	
	/** sets the aliastable for this value.
	 * 
	 * @param table table containing aliases
	 */
	public void setAliasTable(AbstractAliasTable table) throws DataTypeException  {
		((AbstractPrimitiveDataType)m_dataType).checkAliasTableType(table);
		// The type check comes first. If it throws, the previous table is kept.
		m_aliasTable = table;
	}
	
	/**
	 * @return aliastable containing all aliases for this value or null 
	 * if none is existing.
	 */
	public AbstractAliasTable getAliasTable() {
		return	m_aliasTable;
	}
	
	/** 
	 * @return string representation of the actual this values
	 */
	@Override
	public String toString() {
		return toString(getValue());
	}
	
	/** 
	 * Converts any value to a string representation. An alias is returned
	 * if it exists (either in the Alias-Table of this value or of its
	 * datatype).
	 * 
	 * @param value value to be translated into a string
	 * @return string representation of the value
	 */
	public String toString(Object value) {
		// Null gives an empty string, not null.
		if (value==null) {
			return "";
		}
		String result = null;
		// Lookup order is this value's aliases, then the data type's aliases, then the data type's
		// toString. If that conversion fails, the value's own string form is used.
		if (m_aliasTable != null) {
			result = m_aliasTable.getAliasByValue(value);
		}
		AbstractAliasTable table;
		if (result == null) {
			if ((table = ((AbstractPrimitiveDataType)m_dataType).getAliasTable()) != null)  
				result = table.getAliasByValue(value);
		}
		if (result == null) {
			try {
				result = ((AbstractPrimitiveDataType)m_dataType).toString(value);
			} catch (Exception e) {
				result = String.valueOf(value);
			}
		}
		return result;
	}
	
	/** 
	 * Sets value from string. If the string could not be resolved,
	 * a string value is set.
	 * 
	 * @param value value given as string
	 */
	public void fromString(String value) throws DataTypeException {
		// Resolution uses the same order as toString(Object). If nothing resolves, the raw string
		// itself goes to setValue, which decides whether to accept it.
		Object val = null;
		if (m_aliasTable != null) {
			val = m_aliasTable.getValueByAlias(value);
		}
		AbstractAliasTable table;
		if (val == null) {
			if ((table = ((AbstractPrimitiveDataType)m_dataType).getAliasTable()) != null)  
				val = table.getValueByAlias(value);
		}
		if (val == null) {
			try {
				val = ((AbstractPrimitiveDataType)m_dataType).fromString(value);
			} catch (Exception e) {
			}
		}
		if (val == null) {
			setValue(value);
		} else {
			setValue(val);
		}
	}	
}
