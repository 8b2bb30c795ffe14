/*
 * Contract for a data type with a dimension that converts values to and from strings and can carry
 * a restriction, choice restrictions and an alias table; init sets its name, description and
 * dimension.
 */
package velsato.ide;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

public interface RestrictableDataType extends IDataType {

	int getDimension();

	String toString(Object val) throws DataTypeException;

	Object fromString(String data) throws DataTypeException;

	void init(String name, String description, int dimension);

	/**
	 * Implementations may refuse a restriction kind by throwing UnsupportedRestrictionException.
	 */
	void setRestriction(IRestriction restriction)
			throws UnsupportedRestrictionException;

	IRestriction getRestriction();

	ChoiceRestriction createChoiceRestriction();

	AbstractAliasTable createAliasTableNoAttach();

	AbstractAliasTable getAliasTable();

	void setAliasTable(AbstractAliasTable aliasTable);

}
