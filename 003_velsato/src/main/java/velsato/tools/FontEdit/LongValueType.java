/*
 * Long-valued type built on BaseType. parse reads text through an optional converter or
 * Long.parseLong, check and format accept only Numbers holding whole values, and get falls back to
 * zero when no value is set. Restrictions are limited to RangeSet and ObjectSet, and each newRange
 * or newEnumeration call replaces the current restriction.
 */
package velsato.tools.FontEdit;

public class LongValueType
    extends BaseType
{
    public LongValueType()
    {
    }

    public LongValueType(String name, String description, int annotation)
    {
        super.init(name, description, annotation);
    }

    public static LongValueSetter createDefault()
    {
        return new LongValueSetter();
    }

    public final void reset()
    {
    }

    public Object defaultValue()
    {
        return Long.valueOf(0L);
    }

    public Object parse(String value) throws TypeException
    {
        Number convert;
        // A converter result is used only when it is non-null; a null result falls through to
        // plain decimal parsing.
        if (converter != null && (convert = (Number) converter.convert(value)) != null)
        {
            return Long.valueOf(convert.longValue());
        }
        try
        {
            return Long.valueOf(Long.parseLong(value));
        }
        catch (NumberFormatException nfe)
        {
            // A parse failure becomes an InvalidValueException that quotes the offending text.
            throw new InvalidValueException("Not a long value: '" + value + "'");
        }
    }

    public final String format(Object object) throws TypeException
    {
        check(object);
        return String.valueOf(object);
    }

    public Object toValue(Object object) throws TypeException
    {
        return Long.valueOf(((Number) object).longValue());
    }

    public final void check(Object object) throws TypeException
    {
        // The long and double views of the number must agree, so 3.0 passes while 3.5 fails
        // because 3 differs from 3.5.
        if (object == null || !(object instanceof Number) || ((Number) object).longValue() != ((Number) object).doubleValue())
        {
            throw new TypeException("Not a long value: " + name + " = " + object);
        }
    }

    public final void setRestriction(RangeFilter _restriction) throws ValidationException
    {
        if (!(_restriction instanceof RangeSet) && !(_restriction instanceof ObjectSet))
        {
            throw new ValidationException("Unsupported restriction: " + _restriction
                + ", for: " + name);
        }
        else
        {
            restriction = _restriction;
            return;
        }
    }

    public final RangeSet newRangeRestriction()
    {
        restriction = new RangeSet();
        return (RangeSet) restriction;
    }

    public final ObjectSet newEnumerationRestriction()
    {
        restriction = new ObjectSet();
        return (ObjectSet) restriction;
    }

    public Object copyValue(Object object)
    {
        // The argument must already be a Long; the value returned is a separate Long holding the
        // same number.
        return new Long(((Long) object).longValue());
    }

    public Object get() throws TypeException
    {
        Object object;
        if ((object = super.get()) == null)
        {
            return Long.valueOf(0L);
        }
        else
        {
            return object;
        }
    }

    public final NameRegistry getDescriptor()
    {
        // Each call returns a new LongValueSetter from createDefault.
        return createDefault();
    }
}
