/*
 * Defines the boolean data type. Text becomes a Boolean by checking the optional alias table first
 * and then falling back to standard parsing, and a Boolean becomes text through checkType and
 * String.valueOf. The class also checks that values and alias tables are of the boolean kind. It
 * refuses every restriction, and when the base class supplies no default it uses FALSE, the same
 * value getInitObject returns.
 */
package velsato.util.datatype.types;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;

/**
 * Boolean data type.
 */
public class BooleanDataType extends AbstractPrimitiveDataType {

    public BooleanDataType() {
        super();
    }

    public BooleanDataType(String id, int flags) {
        // The id doubles as the display name.
        init(id, id, flags);
    }

    public BooleanDataType(String id, String name, int flags) {
        init(id, name, flags);
    }

    public BooleanAliasTable createAliasTableNoAttach() {
        return new BooleanAliasTable();
    }

    public void initAliasTable() {
        // no defaults for the boolean alias table!
    }

    public Object getInitObject() {
        return Boolean.FALSE;
    }

    public Object fromString(String value) throws DataTypeException {
        Object av;
        // An alias match wins over parsing, so an alias table can map any text, even "false", to
        // either value.
        if (m_aliasTable != null && (av = m_aliasTable.getValueByAlias(value)) != null) {
            return av;
        }
        try {
            // Boolean.parseBoolean yields true only for "true" in any letter case; anything else,
            // including null or "yes", becomes FALSE. Returning the shared constants keeps results
            // comparable with ==.
            return Boolean.parseBoolean(value) ? Boolean.TRUE : Boolean.FALSE;
        }
        catch (NumberFormatException nfe) {
            throw new InvalidValueException("Not a boolean value: '" + value + "'");
        }
    }

    public String toString(Object value) throws DataTypeException {
    	// Runs first so that null or a non-Boolean raises DataTypeException rather than a
    	// NullPointerException or ClassCastException.
    	checkType(value);
        return String.valueOf(((Boolean)value).booleanValue());
    }

    public Object convertValue(Object value) throws DataTypeException {
        // Only casts: a Boolean is returned as is, null passes through, and any other type throws
        // ClassCastException.
        return (Boolean)value;
    }

    public void checkType(Object value) throws DataTypeException {
        if (value == null || !(value instanceof Boolean)) {
            throw new DataTypeException("Not a boolean value: " + m_id + " = " + value);
        }
    }

    public void checkAliasTableType(AbstractAliasTable aliasTable) throws DataTypeException {
        if (aliasTable == null || !(aliasTable instanceof BooleanAliasTable)) {
            throw new DataTypeException("Not a boolean alias table!");
        }
    }

    public void setRestriction(IRestriction restriction) throws UnsupportedRestrictionException {
        // Every restriction is refused, whatever its kind, and the message names the restriction
        // and this type's id.
        throw new UnsupportedRestrictionException("Unsupported restriction: " + restriction + ", for: " + m_id);
    }

    public void accept(IDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    public Object getCloneOf(Object obj) {
        // Builds a new Boolean object with the same value; a null argument throws
        // NullPointerException.
        return new Boolean(((Boolean)obj).booleanValue());
    }
    
    public Object getDefaultValue() throws DataTypeException {
		Object val = super.getDefaultValue();
		// A null from the base class means no default was set, so FALSE stands in, matching
		// getInitObject.
		if (val == null) {
			return Boolean.FALSE;
		}
		return val;
	}

}
