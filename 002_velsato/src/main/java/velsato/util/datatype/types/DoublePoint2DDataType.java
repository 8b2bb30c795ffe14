/*
 * Handles two-dimensional double coordinates held as a double array of length two, written as text
 * in the form "x, y". fromString splits the text at the first comma and toString joins the two
 * parts with a comma and a space, so "1.5,2" reads as {1.5, 2.0} and writes as "1.5, 2.0". The
 * type takes no alias table and no restriction, and both of their setters throw.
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
 * Datatype for x,y double coordinates, stored as a double[2]
 */
public class DoublePoint2DDataType extends AbstractPrimitiveDataType {
    /**
     * Create a new point2d data type, no id and no typename set
     */
    public DoublePoint2DDataType() {
        super();
    }

    /**
     * Create a new point2d data type, the id is also used as typename
     */
    public DoublePoint2DDataType(String id, int layout) {
        init(id, id, layout);
    }

    /**
     * Create a new point2d data type
     */
    public DoublePoint2DDataType(String id, String typeName, int layout) {
        init(id, typeName, layout);
    }

    @Override
    public AbstractAliasTable createAliasTableNoAttach() {
        // No alias table is offered for points.
        return null;
    }

    @Override
    public void initAliasTable() {
    }

    @Override
    public Object getInitObject() {
        // New values start at the origin, {0.0, 0.0}.
        return new double[] { 0.0, 0.0 };
    }

    @Override
    public Object fromString(String text) throws DataTypeException {
        try {
            double[] ret = new double[2];
            // Splits at the first comma and trims each side before parsing, so " 3 ,4 " reads as
            // {3.0, 4.0}.
            int sep = text.indexOf(",");
            // Text without a comma skips parsing and returns {0.0, 0.0} without an error.
            if (sep > -1) {
                ret[0] = Double.parseDouble(text.substring(0, sep).trim());
                ret[1] = Double.parseDouble(text.substring(sep + 1).trim());
            }
            return ret;
        } catch (NumberFormatException nfe) {
            // A malformed coordinate such as "a,2" becomes an InvalidValueException.
            throw new InvalidValueException("Not a point2D value: '" + text
                    + "'");
        }
    }

    @Override
    public String toString(Object data) throws DataTypeException {
        checkType(data);
        double p[] = (double[]) data;
        // checkType has already ensured exactly two elements, so both indexes exist.
        return String.valueOf(p[0]) + ", " + String.valueOf(p[1]);
    }

    @Override
    public Object convertValue(Object val) throws DataTypeException {
        // The method only casts, so it returns the caller's own array.
        return (double[]) val;
    }

    @Override
    public void checkType(Object val) throws DataTypeException {
        // Rejects null, anything that is not a double array, and arrays whose length is not two.
        if (val == null
                || !(val instanceof double[] == true && ((double[]) val).length == 2)) {
            throw new DataTypeException("Not a point2D value: " + m_id + " = "
                    + val);
        }
    }

    @Override
    public void checkAliasTableType(AbstractAliasTable aliasTable)
            throws DataTypeException {
        // Throws for every table, null included.
        throw new DataTypeException(
                "Point2D data type does not support any alias tables!");
    }

    @Override
    public void setRestriction(IRestriction restriction)
            throws UnsupportedRestrictionException {
        throw new UnsupportedRestrictionException("Unsupported restriction: "
                + restriction + ", for: " + m_id);
    }

    public void accept(IDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    public Object getCloneOf(Object value) {
        double[] v = (double[]) value;
        // Copies both coordinates into a new array, so changing the clone does not touch the
        // original.
        return new double[] { v[0], v[1] };
    }
}
