package velsato.tools.PictureEdit;

/**
 * Represents the "byte" data type.
 */

public class ByteType extends LongDataType implements TypeHandler {

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	public ByteType() {
		// Any InvalidRangeException is ignored, so construction never fails because of the range
		// setup.
		try {
			// -- Range for bytes is [-128..+127].
			createRangeRestriction().setRange(Byte.valueOf(Byte.MIN_VALUE),
					Byte.valueOf(Byte.MAX_VALUE), Integer.valueOf(1), null);

		} catch (InvalidRangeException e) {
			// -- Should not happen.
		}
	}

	// Interface to base type
	public final Object getDefaultValue() {
		return Byte.valueOf((byte) 0);
	}

	// Value for internal representation
	public final Object parseValue(String s) throws PictureEditException {
		Object value = null;
		byte b;

		// A converter result takes precedence and is narrowed to a byte, so 300 becomes 44. Only a
		// null result falls through to plain parsing.
		if (converter != null) {
			value = converter.parse(s);
			if (value != null)
				return Byte.valueOf(((Number) value).byteValue());
		}

		// Byte.parseByte rejects text outside -128..127, so "128" ends in a ConfigException.
		try {
			b = Byte.parseByte(s);
		} catch (NumberFormatException e) {
			throw new ConfigException("Not a byte value: " + '\'' + s + '\'');
		}
		return Byte.valueOf(b);
	}

	// Standard converted value of internal object
	public final Object convertValue(Object o) throws PictureEditException {
		return Byte.valueOf(((Number) o).byteValue());
	}

	// Standard converted value of internal object
	public final Object toInternal(Object o) {
		return new Byte(((Number) o).byteValue());
	}

	/**
	 * The base value is narrowed with byteValue, so any stored Number comes back as a Byte.
	 */
	public final Object getValue() throws PictureEditException {
		Number n = (Number) super.getValue();
		return Byte.valueOf(n.byteValue());
	}

	// Create a data collection object.
	public final ObjectCollection newCollection() {
		value = new ObjectCollection();
		return (ObjectCollection) value;
	}
}
