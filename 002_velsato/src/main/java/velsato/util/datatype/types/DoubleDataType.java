/*
 * Describes double-valued data: it turns text into Double objects, writes them back as text,
 * checks and converts values, and steps a value up or down. Text is looked up in an attached
 * DoubleAliasTable first and is otherwise parsed as a number. The single m_restriction field, set
 * by setRestriction or one of the create methods, decides how getNextValue and getPreviousValue
 * step. With no restriction they move by 1.0, a range restriction does its own stepping, and a
 * choice restriction moves to the nearest neighbouring choice.
 */
package velsato.util.datatype.types;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.AbstractAliasTable;
import velsato.util.datatype.AbstractPrimitiveDataType;
import velsato.util.datatype.IChoiceRestriction;
import velsato.util.datatype.IDataTypeVisitor;
import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.exceptions.InvalidValueException;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.DoubleChoiceRestriction;
import velsato.util.datatype.restrictions.DoubleRangeRestriction;

public class DoubleDataType extends AbstractPrimitiveDataType {
    /**
     * Create a new double data type, no id and no typename set
     */
    public DoubleDataType() {
        super();
    }

    /**
     * Create a new double data type, the id is also used as typename
     */
    public DoubleDataType(String id, int layout) {
        init(id, id, layout);
    }

    /**
     * Create a new double data type
     */
    public DoubleDataType(String id, String typeName, int layout) {
        init(id, typeName, layout);
    }

    @Override
    public DoubleAliasTable createAliasTableNoAttach() {
        // Returns a new empty table on each call, so two calls never share alias entries.
        return new DoubleAliasTable();
    }

    @Override
    public void initAliasTable() {

    }

    @Override
    public Object getInitObject() {
        // A new value starts at 0.0.
        return new Double(0);
    }

    @Override
    public Object fromString(String text) throws DataTypeException {
        // First look in the alias table, if no alias is found,
        // try to parse a double value
        if (m_aliasTable != null) {
            // An alias match wins over numeric parsing, and whatever Number the table holds is
            // turned into a Double, e.g. an Integer 2 yields 2.0.
            Number val = (Number) m_aliasTable.getValueByAlias(text);
            if (val != null) {
                return new Double(val.doubleValue());
            }
        }
        double value;
        try {
            // Reached when there is no table or no alias for the text, e.g. "2.5" gives 2.5 and
            // "1e3" gives 1000.0, while "abc" ends in the catch.
            value = Double.parseDouble(text);
        } catch (NumberFormatException nfe) {
            // The parse failure is rethrown as InvalidValueException, so callers get a datatype
            // error rather than a NumberFormatException.
            throw new InvalidValueException("Not a double value: '" + text
                    + "'");
        }
        return new Double(value);
    }

    @Override
    public String toString(Object data) throws DataTypeException {
        checkType(data);
        // Any Number passes checkType, so the text follows the runtime type: Double 3.0 prints
        // "3.0" but Integer 3 prints "3".
        return String.valueOf(data);
    }

    @Override
    public Object convertValue(Object val) throws DataTypeException {
        // Any Number is converted, e.g. Long 7 becomes 7.0, and the value must be a Number because
        // of the cast.
        return new Double(((Number) val).doubleValue());
    }

    @Override
    public void checkType(Object val) throws DataTypeException {
        // Accepts every Number subclass, not only Double, and rejects null.
        if (val == null || !(val instanceof Number)) {
            throw new DataTypeException("Not a double value: " + m_id + " = "
                    + val);
        }
    }

    @Override
    public void checkAliasTableType(AbstractAliasTable aliasTable)
            throws DataTypeException {
        if (aliasTable == null || !(aliasTable instanceof DoubleAliasTable)) {
            throw new DataTypeException("Not a double alias table!");
        }
    }

    @Override
    public void setRestriction(IRestriction restriction)
            throws UnsupportedRestrictionException {
        // Only the two double restriction kinds are stored; anything else, null included, throws
        // and leaves the current restriction in place.
        if (restriction instanceof DoubleRangeRestriction
                || restriction instanceof DoubleChoiceRestriction) {
            m_restriction = restriction;
        } else {
            throw new UnsupportedRestrictionException(
                    "Unsupported restriction: " + restriction + ", for: "
                            + m_id);
        }
    }

    public DoubleRangeRestriction createDoubleRangeRestriction() {
        // Replaces whatever restriction was set before and returns the stored instance, so
        // configuring it changes how this type steps.
        m_restriction = new DoubleRangeRestriction();
        return (DoubleRangeRestriction) m_restriction;
    }

    public DoubleChoiceRestriction createDoubleChoiceRestriction() {
        m_restriction = new DoubleChoiceRestriction();
        return (DoubleChoiceRestriction) m_restriction;
    }

    public Object getNextValue(Object val) {
        // With no restriction the value moves by exactly 1.0, e.g. 2.5 becomes 3.5, and the value
        // must be a Double here.
        if (m_restriction == null) {
            return new Double(((Double) val).doubleValue() + 1.0D);
        } else if (m_restriction instanceof DoubleRangeRestriction) {
            DoubleRangeRestriction rr = (DoubleRangeRestriction) m_restriction;
            // Stepping inside a range is left entirely to the restriction.
            return rr.getNextValue(val);
        } else if (m_restriction instanceof IChoiceRestriction) {
            DoubleChoiceRestriction cr = (DoubleChoiceRestriction) m_restriction;
            List c = cr.getChoices();
            // With no choices there is nowhere to move, so the value is returned unchanged.
            if (c.size() == 0) {
                return val;
            }
            // sort descending, the last choice above the value is the next one
            Collections.sort(c, new Comparator() {
                public final int compare(Object o1, Object o2) {
                    double d1 = ((Double) o1).doubleValue();
                    double d2 = ((Double) o2).doubleValue();
                    if (d1 < d2) {
                        return (1);
                    } else if (d1 > d2) {
                        return (-1);
                    }
                    return (0);
                }
            });
            // With choices 1.0, 3.0, 5.0 and value 2.0 the sorted order is 5, 3, 1. Both 5 and 3
            // exceed 2, so vNext ends at 3.0, and 1 stops the loop. A value at or above the
            // largest choice comes back unchanged.
            double v = ((Double) val).doubleValue();
            double vNext = v;
            for (Iterator iter = c.iterator(); iter.hasNext();) {
                Double element = (Double) iter.next();
                double x = element.doubleValue();
                if (x > v) {
                    vNext = x;
                } else {
                    break;
                }
            }
            return new Double(vNext);
        }
        // Reached only when the restriction is neither a range nor a choice kind, and then the
        // value is not stepped.
        return val;
    }

    public Object getPreviousValue(Object val) {
        if (m_restriction == null) {
            // Without a restriction, stepping down subtracts 1.0, e.g. 2.5 becomes 1.5.
            return new Double(((Double) val).doubleValue() - 1.0D);
        } else if (m_restriction instanceof DoubleRangeRestriction) {
            DoubleRangeRestriction rr = (DoubleRangeRestriction) m_restriction;
            return rr.getPreviousValue(val);
        } else if (m_restriction instanceof IChoiceRestriction) {
            DoubleChoiceRestriction cr = (DoubleChoiceRestriction) m_restriction;
            List c = cr.getChoices();
            if (c.size() == 0) {
                return val;
            }
            // sort ascending, the last choice below the value is the previous one
            Collections.sort(c, new Comparator() {
                public final int compare(Object o1, Object o2) {
                    double d1 = ((Double) o1).doubleValue();
                    double d2 = ((Double) o2).doubleValue();
                    if (d1 < d2) {
                        return (-1);
                    } else if (d1 > d2) {
                        return (1);
                    }
                    return (0);
                }
            });
            // With choices 5.0, 1.0, 3.0 and value 4.0 the ascending order is 1, 3, 5. vNext takes
            // 1 and then 3, and the loop stops at 5, giving 3.0. A value at or below the smallest
            // choice is returned as it is.
            double v = ((Double) val).doubleValue();
            double vNext = v;
            for (Iterator iter = c.iterator(); iter.hasNext();) {
                Double element = (Double) iter.next();
                double x = element.doubleValue();
                if (x < v) {
                    vNext = x;
                } else {
                    break;
                }
            }
            return new Double(vNext);
        }
        return val;
    }

    public void accept(IDataTypeVisitor visitor) {
        // Calls the visit overload that takes this class, so a visitor can handle each datatype in
        // its own method.
        visitor.visit(this);
    }

    public Object getCloneOf(Object value) {
        // Returns a new Double of the same value; the argument must be a Double, not another
        // Number.
        return new Double(((Double) value).doubleValue());
    }
}
