package velsato.util.datatype;

import java.lang.reflect.Array;
import java.util.List;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.values.ArrayValue;
import velsato.util.datatype.values.SingleValue;
import velsato.util.resource.ResourceBundle;

/** Base class for all primitive data types.<br>
 * Primitive DataTypes are the leafs 
 * of the DataType-Tree. They don't have any Childs and
 * can be instantiated. This class represents the behavior which 
 * is common to all primitive DataTypes.
 * If a new primitive type should be implemented, the following Methods are 
 * required to be overwritten:
 * <UL>
 * 	<LI/>{@link #getInitObject()} 
 * 	<LI/>{@link #checkType(Object)} 
 * 	<LI/>{@link #checkAliasTableType(AbstractAliasTable)} 
 * 	<LI/>{@link #fromString(String)} 
 * 	<LI/>{@link #toString(Object)} 
 * </UL>
 *  
 */
public abstract class AbstractPrimitiveDataType implements IDataType {	
	
//	 *****************************************************************************
//	 * -Member Variables-
//	 * *****************************************************************************	
	/** Internal restriction */
	public IRestriction m_restriction;
	/** Internal alias table */
	public AbstractAliasTable m_aliasTable;
	/** Identifier of Datatype */
	public String m_id;
	/** Name of Datatype */
	public String m_name;
	/** Resourcebundle containing informations for this Datatype */
	public ResourceBundle m_resourceBundle;
	/** Standard value of datatype */
	public AbstractPrimitiveValue m_defaultValue;
	/** Dimension of datatype */
	public int m_dimension;

	/** Initializes the DataType and its alias table.
	 * 
	 * @param name Name of the DataType
	 * @param id Identifier of the DataType
	 * @param dimension Dimension of this DataType (0 = scalar, otherwise vector)
	 */
	public void init(String name, String id, int dimension) {
		m_name = name;
		m_id = id;
		m_dimension = dimension;
		// Runs after name, id and dimension are set, so an initAliasTable implementation can read
		// them.
		initAliasTable();
	}

//	 *****************************************************************************
//	 * -Getters and Setters-
//	 * *****************************************************************************	
	/**
	 * @return the ResourceBundle associated with this DataType
	 */
	public ResourceBundle getResourceBundle() {
		return m_resourceBundle;
	}
	/** Sets the ResourceBundle for a better UI-representation.
	 * 
	 * @param resourceBundle The ResourceBundle associated with this DataType
	 *  or null if no Resource file exists
	 */
	public void setResourceBundle(ResourceBundle resourceBundle) {
		m_resourceBundle = resourceBundle;
	}
	
	/**
	 * @return the ID of this DataType
	 */
	public String getID() {
		return m_id;
	}
	/** Sets the ID of this DataType
	 * 
	 * @param id ID of this Datatype
	 */
	public void setID(String id) {
		m_id = id;
	}
	
	/**
	 * @return the Name of this DataType
	 */
	public String getName() {
		return m_name;
	}
	/** Sets the Name of this DataType
	 * 
	 * @param name the Name of this DataType
	 */
	public void setName(String name) {
		m_name = name;
	}
	
	/** Sets the default Value of this primitive
	 * 
	 * @param value The Value which should serve as default value
	 * @throws DataTypeException 
	 */
	public void setDefaultValue(Object value) throws DataTypeException {
		// A null argument leaves the previous default in place; it does not clear it.
		if (value != null) {
		  // createValue still sees the old m_defaultValue while it runs, so the new holder starts
		  // from the previous default before setValue overwrites it. If a later step throws, the
		  // field already holds this new holder.
		  m_defaultValue = createValue();
			if (value instanceof String) 
				value = fromString((String)value);
			else if (value.getClass().isArray()) {
				// String elements are parsed and written back into the caller's own array, or into
				// an Object array copy when the parsed values do not fit its element type.
				// Elements of other types pass through unchanged.
				int len = Array.getLength(value); 
				Object objValue;
				for (int idx = 0;idx < len;idx++) { 
					if ((objValue = Array.get(value,idx)) instanceof String) {
						objValue = fromString((String)objValue);
						if (objValue != null && !value.getClass().getComponentType().isInstance(objValue)) {
							Object[] copy = new Object[len];
							for (int i = 0; i < len; i++)
								copy[i] = Array.get(value, i);
							value = copy;
						}
						Array.set(value,idx,objValue);
					}
				}
			}
		  m_defaultValue.setValue(value);
		}
	}
	
	/** Returns the default Value of this primitive
	 * 
	 * @return Default Value of this primitive or null
	 * @throws DataTypeException
	 */	
	public Object getDefaultValue() throws DataTypeException {
		// An explicit default wins. Otherwise the first choice of a ChoiceRestriction is used.
		// Without either, or with an empty choice list, the result is null.
		if (m_defaultValue!=null)
			return m_defaultValue.getValue();
		else if (m_restriction instanceof ChoiceRestriction) {
			List choices;
			if (!(choices = ((ChoiceRestriction)m_restriction).getChoices()).isEmpty())
				return choices.get(0);
		}
		return null;
	}
	
	// -Abstract Methods-
	/** Creates and fills the AliasTable of this primitive.
	 * 
	 * This Method should be overwritten to provide
	 * a human readable representation of the simple datatype. At Class instance
	 * creation the ResourceBundle of this primitive is easily accessible, thats
	 * why any initializations of a AliasTable should be done in this method.
	 */
	public abstract void initAliasTable();
	
	/** Creates a new, empty AliasTable specific for this type.
	 * 
	 * @return empty table which can may then be filled with some aliases 
	 */
	public abstract AbstractAliasTable createAliasTableNoAttach();
	
	/** Returns the initial value of this primitive. Can be some default
	 * value like 0 for integers or null for reference data types.
	 * 
	 * @return default value of this primitive
	 */
	public abstract Object getInitObject();
	
	/** Sets a Restriction for this primitive.
	 * 
	 * @param restriction Restriction class
	 * @throws UnsupportedRestrictionException
	 */
	public abstract void setRestriction(IRestriction restriction) 
		throws UnsupportedRestrictionException;
	
	/** Creates primitive value from string representation of it.
	 * 
	 * @return Value as it is given in the String.
	 * @throws DataTypeException
	 */
	public abstract Object fromString(String value) throws DataTypeException;
	
	/**
	 * @return a String representation of the value given to this function
	 */
	public abstract String toString(Object value) throws DataTypeException;
	
	/** Checks if value is of the Type of this datatype.
	 * 
	 * @param value Value which should be checked
	 * @throws DataTypeException if value is not of given datatype
	 */
	public abstract void checkType(Object value) throws DataTypeException;

	/** Checks if the AliasTable shares the same type(s) of keys.
	 * 
	 * @param aliasTable AliasTable which should be checked
	 * @throws DataTypeException
	 */
	public abstract void checkAliasTableType(AbstractAliasTable aliasTable)
			throws DataTypeException;	
	
	/** Checks the type of the value and its restriction.
	 * 
	 * If restriction is not fulfiled, an exception is thrown. An
	 * Exception is also thrown if an unknown class type is specified.
	 * 
	 * @param value which should be checked
	 * @throws DataTypeException 
	 */
	public void checkValue(Object value) throws DataTypeException {
		// The type is checked first, so the restriction only ever sees values of this type.
		checkType(value);
		// Überprüfe es gegen Restriction
		if (m_restriction != null) {
			if  (!m_restriction.check(value))
				throw new InvalidValueException("Value doesn't match any restrictions: "  
				+ m_id  + " = " + value);
		}
	}
	
	/** Converts the value to desired type.
	 * 
	 * @param value which should be converted
	 * @return converted value
	 * @throws DataTypeException
	 */
	public abstract Object convertValue(Object value) throws DataTypeException;
	
//	 *****************************************************************************
//	 * -Public Methods-
//	 * *****************************************************************************
	
	/** Returns the Restriction related to this DataType
	 * 
	 * @return The associated Restriction of the DataType
	 */
	public IRestriction getRestriction() {
		return m_restriction;
	}
	
	/**
	 * @return the dimension of this DataType
	 */
	public int getDimension() {
		return m_dimension;
	}

	/** Sets the internal AliasTable to the specified table
	 * 
	 * @param aliasTable AliasTable which should be set
	 */
	public void setAliasTable(AbstractAliasTable aliasTable) {
			m_aliasTable = aliasTable;
	}
	
	/** Returns the internal AliasTable to the specified table associated
	 * with this datatype.
	 * 
	 * @return AliasTable associated with this datatype
	 */
	public AbstractAliasTable getAliasTable() {
		return m_aliasTable;
	}
	
	/**
	 * Creates a value of the specific primitive type.
	 * 
	 * @return created value 
	 */
	public AbstractPrimitiveValue createValue() {
		AbstractPrimitiveValue val;
		// Dimension 0 gives a SingleValue and any other dimension gives an ArrayValue, including
		// negative ones.
		if (m_dimension != 0) {
			val = new ArrayValue(this);
			try {
				// The configured default takes precedence over getInitObject. A DataTypeException
				// from setValue is swallowed, and the value is still returned.
				if (m_defaultValue != null){									
					val.setValue(m_defaultValue.getValue());
				} else {
					val.setValue(getInitObject());
				}
			} catch (DataTypeException e) {
			} 
		} else {
			val = new SingleValue(this);
			try {
				if (m_defaultValue != null){									
					val.setValue(m_defaultValue.getValue());
				} else {
					val.setValue(getInitObject());
				}
			} catch (DataTypeException e) {
			} 
		}
		return val;
	}

}
