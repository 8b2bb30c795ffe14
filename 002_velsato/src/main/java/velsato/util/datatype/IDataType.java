/*
 * Describes a data type by name, ID and resource bundle, dispatches to a visitor through accept,
 * creates values of the type, and holds a default value whose accessors can throw
 * DataTypeException.
 */
package velsato.util.datatype;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.resource.ResourceBundle;

/**
 * The interface of a data type.
 */
public interface IDataType {
	final String ID_SEPARATOR = ".";

	ResourceBundle getResourceBundle();

	void setResourceBundle(ResourceBundle bundle);

	String getName();

	void setName(String name);

	String getID();

	void setID(String id);

	Object getCloneOf(Object object);

	void accept(IDataTypeVisitor visitor);

	AbstractValue createValue();

	void setDefaultValue(Object value) throws DataTypeException;

	Object getDefaultValue() throws DataTypeException;
}
