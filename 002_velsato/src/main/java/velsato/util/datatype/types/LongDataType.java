/*
 * Describes long-valued data. Text is looked up in a LongAliasTable first and is otherwise parsed
 * with Long.parseLong, values are checked to be whole Numbers, and a value can be stepped up or
 * down. The m_restriction field, set by setRestriction or a create method, picks the stepping
 * rule: plus or minus 1 with no restriction, delegation to a LongRangeRestriction, or the nearest
 * neighbouring entry of a LongChoiceRestriction. Both step methods first replace a null value with
 * getDefaultValue, which this class overrides to give 0 when the base class has no default.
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
import velsato.util.datatype.restrictions.LongChoiceRestriction;
import velsato.util.datatype.restrictions.LongRangeRestriction;

public class LongDataType extends AbstractPrimitiveDataType {
    /**
     * Create a new long data type, no id and no typename set
     */
    public LongDataType() {
        super();
    }

    /**
     * Create a new long data type, the id is also used as typename
     */
    public LongDataType(String id, int layout) {
        init(id, id, layout);
    }

    /**
     * Create a new long data type
     */
    public LongDataType(String id, String typeName, int layout) {
        init(id, typeName, layout);
    }

    @Override
    public LongAliasTable createAliasTableNoAttach() {
        // Returns a new empty LongAliasTable, the kind that checkAliasTableType accepts.
        return new LongAliasTable();
    }

    @Override
    public void initAliasTable() {

    }

    @Override
    public Object getInitObject() {
        // New values start at 0.
        return new Long(0);
    }

    @Override
    public Object fromString(String text) throws DataTypeException {
        // First look in the alias table, if no alias is found,
        // try to parse a long value
        if (m_aliasTable != null) {
            // An alias match wins over numeric parsing, and the stored Number is turned into a
            // Long.
            Number val = (Number) m_aliasTable.getValueByAlias(text);
            if (val != null) {
                return new Long(val.longValue());
            }
        }
        long value;
        try {
            // Only plain integers parse, e.g. "42" or "-7"; "4.0" or "1e3" fall into the catch and
            // become an InvalidValueException.
            value = Long.parseLong(text);
        } catch (NumberFormatException nfe) {
            throw new InvalidValueException("Not a long value: '" + text
                    + "'");
        }
        return new Long(value);
    }

    @Override
    public String toString(Object data) throws DataTypeException {
        checkType(data);
        // String.valueOf follows the runtime type, so a Double 4.0 that passes checkType prints as
        // "4.0".
        return String.valueOf(data);
    }

    @Override
    public Object convertValue(Object val) throws DataTypeException {
        // Cuts any Number down to a long, e.g. 3.9 becomes 3, with no check for a whole value.
        return new Long(((Number) val).longValue());
    }

    @Override
    public void checkType(Object val) throws DataTypeException {
        // Rejects a Number whose long and double forms differ: 4.0 passes, but 2.5 fails because 2
        // differs from 2.5.
        if (val == null || !(val instanceof Number)
                || ((Number) val).longValue() != ((Number) val).doubleValue()) {
            throw new DataTypeException("Not a long value: " + m_id + " = "
                    + val);
        }
    }

    @Override
    public void checkAliasTableType(AbstractAliasTable aliasTable)
            throws DataTypeException {
        if (aliasTable == null || !(aliasTable instanceof LongAliasTable)) {
            throw new DataTypeException("Not a long alias table!");
        }
    }

    @Override
    public void setRestriction(IRestriction restriction)
            throws UnsupportedRestrictionException {
        // Only long range and long choice restrictions are stored; any other restriction throws.
        if (restriction instanceof LongRangeRestriction
                || restriction instanceof LongChoiceRestriction) {
            m_restriction = restriction;
        } else {
            throw new UnsupportedRestrictionException(
                    "Unsupported restriction: " + restriction + ", for: "
                            + m_id);
        }
    }

    public LongRangeRestriction createLongRangeRestriction() {
        m_restriction = new LongRangeRestriction();
        return (LongRangeRestriction) m_restriction;
    }

    public LongChoiceRestriction createLongChoiceRestriction() {
        m_restriction = new LongChoiceRestriction();
        return (LongChoiceRestriction) m_restriction;
    }

    public Object getNextValue(Object val) {
        // A null value is replaced by the default; if getDefaultValue throws, val stays null.
        if (val == null) {
            try {
                val = this.getDefaultValue();
            } catch (DataTypeException e) {
                // ignore
            }
        }
        if (m_restriction == null) {
            // Without a restriction the value rises by 1, e.g. 41 becomes 42, and the value must
            // be a Long here.
            return new Long(((Long) val).longValue() + 1L);
        } else if (m_restriction instanceof LongRangeRestriction) {
            LongRangeRestriction rr = (LongRangeRestriction) m_restriction;
            // Range stepping is left wholly to the restriction.
            return rr.getNextValue(val);
        } else if (m_restriction instanceof IChoiceRestriction) {
            LongChoiceRestriction cr = (LongChoiceRestriction) m_restriction;
            List c = cr.getChoices();
            // An empty choice list leaves the value unchanged.
            if (c.size() == 0) {
                return val;
            }
            // sort descending, the last choice above the value is the next one
            Collections.sort(c, new Comparator() {
                // Puts larger numbers first, which gives a descending sort.
                public final int compare(Long o1, Long o2) {
                    long d1 = o1.longValue();
                    long d2 = o2.longValue();
                    if (d1 < d2) {
                        return (1);
                    } else if (d1 > d2) {
                        return (-1);
                    }
                    return (0);
                }

                // The raw Comparator calls this Object form, which casts both arguments and hands
                // off to the typed compare above.
                public final int compare(Object o1, Object o2) {
                    return compare((Long) o1, (Long) o2);
                }
            });
            // With choices 10, 20, 30 and value 15 the descending list is 30, 20, 10. vNext
            // becomes 30 and then 20, and 10 ends the loop, so the result is 20. A value at or
            // above 30 is returned unchanged.
            long v = ((Long) val).longValue();
            long vNext = v;
            for (Iterator iter = c.iterator(); iter.hasNext();) {
                long x = ((Long) iter.next()).longValue();
                if (x > v) {
                    vNext = x;
                } else {
                    break;
                }
            }
            return new Long(vNext);
        }
        // Reached when the restriction is of another kind, and then the value is not stepped.
        return val;
    }

    public Object getPreviousValue(Object val) {
        if (val == null) {
            try {
                val = this.getDefaultValue();
            } catch (DataTypeException e) {
                // ignore
            }
        }
        if (m_restriction == null) {
            // Without a restriction, stepping down subtracts 1, e.g. 0 becomes -1.
            return new Long(((Long) val).longValue() - 1L);
        } else if (m_restriction instanceof LongRangeRestriction) {
            LongRangeRestriction rr = (LongRangeRestriction) m_restriction;
            return rr.getPreviousValue(val);
        } else if (m_restriction instanceof IChoiceRestriction) {
            LongChoiceRestriction cr = (LongChoiceRestriction) m_restriction;
            List c = cr.getChoices();
            if (c.size() == 0) {
                return val;
            }
            // sort ascending, the last choice below the value is the previous one
            Collections.sort(c, new Comparator() {
                // Puts smaller numbers first, which gives an ascending sort.
                public final int compare(Long o1, Long o2) {
                    long d1 = o1.longValue();
                    long d2 = o2.longValue();
                    if (d1 < d2) {
                        return (-1);
                    } else if (d1 > d2) {
                        return (1);
                    }
                    return (0);
                }

                public final int compare(Object o1, Object o2) {
                    return compare((Long) o1, (Long) o2);
                }
            });
            // With choices 10, 20, 30 and value 25 the ascending list makes vNext 10 and then 20,
            // and 30 ends the loop, giving 20. A value at or below 10 stays as it is.
            long v = ((Long) val).longValue();
            long vNext = v;
            for (Iterator iter = c.iterator(); iter.hasNext();) {
                long x = ((Long) iter.next()).longValue();
                if (x < v) {
                    vNext = x;
                } else {
                    break;
                }
            }
            return new Long(vNext);
        }
        return val;
    }

    public void accept(IDataTypeVisitor visitor) {
        visitor.visit(this);
    }

    public Object getCloneOf(Object value) {
        // Creates a new Long of the same value; the argument must be a Long.
        return new Long(((Long) value).longValue());
    }

    @Override
    public Object getDefaultValue() throws DataTypeException {
        // Falls back to 0 when the base class gives no default, and this is what lets the step
        // methods handle a null value.
        Object ret = super.getDefaultValue();
        if (ret == null) return new Long(0);
        return ret;
    }
}
