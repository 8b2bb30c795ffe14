package velsato.tools.PictureEdit;

/**
 * Bounded short value.
 *
 */
public class ShortType
	extends LongDataType
	implements TypeHandler {
	/**
	 * Create default short type.
	 */
	public ShortType() {
		// The default range spans Short.MIN_VALUE to Short.MAX_VALUE, that is -32768 to 32767.
		try {
			// initialize default range definition
			createRangeRestriction().setRange(
				Short.valueOf(Short.MIN_VALUE),
				Short.valueOf(Short.MAX_VALUE),
				Integer.valueOf(1),
				null);
		} catch (InvalidRangeException exception) {
		}
	}

	/**
	 * Get default value for parameter.
	 *
	 * @return default value for short types is 0
	 */
	@Override
	public final Object getDefaultValue() {
		return Short.valueOf((short) 0);
	}

	/**
	 * Parse value from string.
	 *
	 * @param value value to parse
	 * @return short value
	 * @throws PictureEditException if given string did not represent a short value
	 */
	@Override
	public final Object parseValue(String value)
		throws PictureEditException {
		// get object from name map
		if (binding != null) {
			// A name in the binding wins over numeric parsing. The bound number is narrowed to
			// short, so 70000 becomes 4464.
			Number number = (Number) binding.objectNamed(value);
			if (number != null)
				return new Short(number.shortValue());
		}

		try {
			// parse value
			return new Short(Short.parseShort(value));
		} catch (NumberFormatException exception) {
			// Text outside the short range, such as "40000", is rejected just like non-numbers.
			throw new ConfigException("Not a short value: '" + value + "'");
		}
	}

	/**
	 * Convert value to internal object.
	 *
	 * @param value value to convert
	 * @return short value
	 */
	@Override
	public final Object convertValue(Object value)
		throws PictureEditException {
		// Narrowing keeps the low 16 bits, so out-of-range numbers wrap instead of failing.
		return Short.valueOf(((Number) value).shortValue());
	}

	/**
	 * Duplicate value.
	 *
	 * @param value value to copy
	 * @return copy of value
	 */
	@Override
	public final Object copyValue(Object value) {
		return new Short(((Number) value).shortValue());
	}

	/**
	 * Get value.
	 *
	 * @return value of settings proxy
	 */
	@Override
	public final Object getValue()
		throws PictureEditException {
		Number value = null;
		value = (Number) super.getValue();
		return Short.valueOf(value.shortValue());
	}

	/**
	 * Get new collection object to store value bindings.
	 *
	 * @return value collection
	 */
	public final ObjectCollection newCollection() {
		// choose default but we can replace if needed
		this.restriction = new ObjectCollection();
		// Replaces whatever restriction was set before, including the constructor's range.
		return (ObjectCollection) restriction;
	}
}
