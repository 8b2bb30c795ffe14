/*
 * Primitive data type whose operations do nothing: every query returns null, and setters and
 * checks have no effect, so checkType and checkAliasTableType never throw. setName is the only
 * method that reaches the superclass, and it ignores null so an earlier name is kept.
 */
package velsato.ide;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;

/**
 * Data type stub whose methods do nothing and return null.
 */
public final class NullPrimitiveDataType extends AbstractPrimitiveDataType
        implements RestrictableDataType {

    public final void setName(String s) {
        if (s != null)
            super.setName(s);
    }

    public final AbstractAliasTable createAliasTableNoAttach() {
        return null;
    }

    public final void initAliasTable() {
    }

    public final Object getInitObject() {
        return null;
    }

    /**
     * The restriction is discarded without throwing UnsupportedRestrictionException.
     */
    public final void setRestriction(IRestriction iRest)
            throws UnsupportedRestrictionException {
    }

    /**
     * Every string parses to null and toString returns null for any object, so values cannot
     * round-trip through text.
     */
    public final Object fromString(String s) throws DataTypeException {
        return null;
    }

    public final String toString(Object o) throws DataTypeException {
        return null;
    }

    /**
     * Accepts any object, null included, without throwing.
     */
    public final void checkType(Object internObject) throws DataTypeException {
    }

    public final void checkAliasTableType(AbstractAliasTable table)
            throws DataTypeException {
    }

    public final Object convertValue(Object value) throws DataTypeException {
        return null;
    }

    public final Object getCloneOf(Object obj) {
        return null;
    }

    public final void accept(IDataTypeVisitor visitor) {
    }

    public final ChoiceRestriction createChoiceRestriction() {
        return null;
    }

}
