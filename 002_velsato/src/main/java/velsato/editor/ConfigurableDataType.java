package velsato.editor;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.IDataType;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

/**
 * Interface definition which describes the capabilities of the data type
 * variants used in the velsato configuration editor.
 */
public interface ConfigurableDataType extends IDataType {

    /**
     * Initializes the data type.
     * 
     * @param type
     * @param id
     * @param variableCount
     */
    public void init(String type, String id, int variableCount);

    /**
     * Gets the number of sub-variables which will be generated.
     * 
     * @return the number of sub-variables
     */
    public int getDimension();

    /**
     * Serializes a value represented by this data type.
     * 
     * @param value
     *            value as plain old data type
     * @return string representation
     * @throws DataTypeException
     */
    public String toString(Object value) throws DataTypeException;

    /**
     * Converts the String representation into a plain old data type object.
     * 
     * @param s
     *            string value
     * @return object instance
     * @throws DataTypeException
     */
    public Object fromString(String s) throws DataTypeException;

    /**
     * Sets the restriction to the data type implementation.
     * 
     * @param restriction
     * @throws UnsupportedRestrictionException
     */
    public void setRestriction(IRestriction restriction)
            throws UnsupportedRestrictionException;

    /**
     * Gets the current restriction.
     * 
     * @return restriction instance
     */
    public IRestriction getRestriction();

    /**
     * Creates the choice restriction specific to current data type.
     * 
     * @return the choice restriction
     */
    public ChoiceRestriction createChoiceRestriction();

    /**
     * Gets an empty alias table for internal modification.
     * 
     * @return empty alias table
     */
    public AbstractAliasTable createAliasTableNoAttach();

    /**
     * Gets the alias table associated with the data type.
     * 
     * @return alias table instance
     */
    public AbstractAliasTable getAliasTable();

    /**
     * Sets an alias table to the data type.
     * 
     * @param table
     */
    public void setAliasTable(AbstractAliasTable table);
}
