package velsato.tools.PictureEdit;

/**
 * Point value made of two doubles.
 *
 */
public final class FloatDataType
        extends AbstractParameter {

    /**
     * Refresh name-object bindings.
     */
    @Override
    public final ObjectNameMap createBinding() {
        // Points are never looked up by name, so no binding map exists.
        return null;
    }

    /**
     * Refresh name-object bindings from factory.
     */
    @Override
    public final void refresh() {
    }

    /**
     * Get default value for parameter.
     *
     * @return default value for parameter (point 0, 0)
     */
    @Override
    public final Object getDefaultValue() {
        // A new array is returned each time, so one caller's changes never reach another default.
        return new double[]{0, 0};
    }

    /**
     * Parse value from string.
     *
     * @param value value to parse
     * @return point value
     * @throws PictureEditException if given string did not represent a point value
     */
    @Override
    public final Object parseValue(String value)
            throws PictureEditException {
        // Input without a comma yields the point 0, 0 rather than an error. "1.5, -2" gives {1.5,
        // -2.0}. Only the first comma splits, so "1,2,3" fails on "2,3".
        double v[] = new double[2];
        try {

            // parse value and return it
            int pos;
            if ((pos = value.indexOf(",")) > -1) {
                v[0] = Double.parseDouble(value.substring(0, pos).trim());
                v[1] = Double.parseDouble(value.substring(pos + 1).trim());
            }

            return v;
        } catch (NumberFormatException exception) {
            // A malformed coordinate is reported with the whole input text quoted.
            throw new ConfigException("Not a point2D value: '" + value + "'");
        }
    }

    /**
     * Format value as string.
     *
     * @param value value to format
     * @return formatted value as string
     * @throws PictureEditException if given value did not represent a point value
     */
    @Override
    public final String formatValue(Object value)
            throws PictureEditException {
        // throw exception if not a point value
        storeValue(value);

        // format value and return it
        double[] v = (double[]) value;
        // The ", " separator is accepted by parseValue because both halves are trimmed. {1.5, 2.0}
        // gives "1.5, 2.0".
        return String.valueOf(v[0]) + ", " + String.valueOf(v[1]);
    }

    /**
     * Convert value to internal object.
     *
     * @param value value to convert
     * @return point value
     */
    @Override
    public final Object convertValue(Object value)
            throws PictureEditException {
        // No copy is made. Anything other than a double array fails the cast.
        return (double[]) value;
    }

    /**
     * Check if value is valid parameter's value.
     *
     * @param value value to check
     * @throws PictureEditException if given value isn't a point value
     */
    @Override
    public final void storeValue(Object value)
            throws PictureEditException {
        // If not a point value throw exception
        if ((value == null) || !(value instanceof double[]) || !(((double[]) value).length == 2)) {
            // Null, other types and arrays whose length isn't 2 are all rejected.
            throw new PictureEditException("Not a point2D value: " + name + " = " + value);
        }
    }

    /**
     * Duplicate value.
     *
     * @param value value to copy
     * @return copy of value
     */
    public final Object copyValue(Object value) {
        // Both coordinates are copied, so the result shares no array with the input.
        double[] p = (double[]) value;
        return new double[]{p[0], p[1]};
    }
}
