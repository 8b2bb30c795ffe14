package velsato.tools.PictureEdit;

/**
 * Implementation of the Long data type.
 * 
 */
public class LongDataType extends AbstractParameter {

    public LongDataType() {
    }


    public LongDataType(String name, String shortDesc, int inc) {
        setup(name, shortDesc, inc);
    }

    public static NumberWriter createTypeInfo() {
        return new NumberWriter();
    }

    @Override
    public final void refresh() {
    }

    /**
     * @return Default value.
     */
    @Override
    public Object getDefaultValue() {
        return new Long(0);
    }

    /**
     * Converts the given String to a long value.
     *
     * @return The Long value represented by the string, exceptions are thrown
     * on invalid input
     */
    @Override
    public Object parseValue(String s) throws ConversionException {
        // A binding that resolves the string takes precedence. A null result falls through to
        // Long.parseLong.
        if (binding != null) {
            // If the binding returns something that is not a Number, the cast throws
            // ClassCastException.
            Number c = (Number) binding.resolve(s);
            if (c != null) {
                return new Long(c.longValue());
            }
        }
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException ne) {
            // Text such as "1.5" or "" ends up here, and the message quotes it as given.
            throw new ColorFormatException("Not a long value: '" + s + "'");
        }
    }

    /**
     * Converts the object with the given value to the external representation
     * of the Long.
     *
     * @param theData The current value of the Long
     * @return The external representation of the given value
     * @throws ConversionException if the value is not a valid long value.
     */
    @Override
    public final String formatValue(Object theData) throws ConversionException {
        // Only integral Numbers pass validation. A Double 3.0 passes and is formatted as "3.0",
        // not "3".
        storeValue(theData);
        return String.valueOf(theData);
    }

    /**
     * Converts the given object to a long. The Object must have a valid type.
     *
     * @return The long value, the Object represents as an Long object.
     * @throws ConversionException
     */
    @Override
    public Object convertValue(Object value) throws ConversionException {
        // Truncates toward zero, so a Double 2.7 becomes Long 2. A value that is not a Number
        // throws ClassCastException.
        return new Long(((Number) value).longValue());
    }

    /**
     * This method checks the given object.
     *
     * @param value Object to check, must be a Number with an integral value.
     * @throws ConversionException if the check fails.
     */
    @Override
    public final void storeValue(Object value) throws ConversionException {
        // Rejects null, values that are not Numbers, and fractional values. For 2.5, longValue
        // gives 2, which differs from 2.5, so it fails.
        if ((value == null) || !(value instanceof Number)
                || (((Number) value).longValue() != ((Number) value).doubleValue())) {
            throw new ConversionException("Not a long value: " + name + " = " + value);
        }
    }

    public final void setRestriction(Restriction r) throws RestrictionException {
        // Accepts only SteppedRangeSet and ObjectSet. Any other restriction, and null, throws.
        if ((r instanceof SteppedRangeSet) || (r instanceof ObjectSet)) {
            restriction = r;
        } else {
            throw new RestrictionException("Unsupported restriction: " + r + ", for: " + name);
        }
    }

    /**
     * Replaces any existing restriction with a new one and returns it to be filled by the caller.
     */
    public final SteppedRangeSet createRangeRestriction() {
        restriction = new SteppedRangeSet();
        return (SteppedRangeSet) restriction;
    }

    public final ObjectSet createEnumRestriction() {
        restriction = new ObjectSet();
        return (ObjectSet) restriction;
    }

    public Object toInternal(Object value) {
        // Requires a Long. Any other Number type throws ClassCastException.
        return new Long(((Long) value).longValue());
    }
  
    @Override
    public Object getValue() throws ConversionException {
        // A null stored value reads as 0L, the same as getDefaultValue.
        Object o = super.getValue();
        if (o != null) {
            return o;
        }
        return new Long(0);
    }

    /**
     * This method returns the reserved type info node for the Long data type.
     *
     * @return The NumberWriter node which can be used to declare this data
     * type.
     */
    @Override
    public final TypeFormatter createBinding() {
      return createTypeInfo();
    }
  
}
