package velsato.tools.FontEdit;

/**
 * This class provides type definition and processing methods for
 * 2-dimensional coordinates (points).
 * <p>
 * The X and Y coordinates are represented as double-precision floating
 * point values.
 */
public final class Point2DType extends BaseType {

	public Point2DType() {
		super();
	}

	/** Returns null as points cannot be edited. */
	public final NameRegistry createEditor() {
		return null;
	}

	/** Does nothing. */
	public final void reset() {
	}

	/** Returns <code>{0.0,0.0}</code>. */
	public final Object defaultValue() {
		// A fresh array on every call, so callers may modify the result.
		return new double [] {0.0, 0.0};
	}

	/** Translates a string to a value of the point type. */
	public final Object parse(String value) throws TypeException {
		int i;
		
		double [] val = new double [2];
		try{
			// The text is split at the first comma and both parts are trimmed, e.g. "1.5, 2" gives
			// {1.5, 2.0}. Text without a comma yields {0.0, 0.0} without an error, while "1,2,3"
			// fails on "2,3".
			if ((i = value.indexOf(",")) > -1) {
				val[0] = Double.parseDouble(value.substring(0,i).trim());
				val[1] = Double.parseDouble(value.substring(i+1).trim());
			}
		} catch (NumberFormatException e) {
			throw new InvalidValueException("Not a point2D value: '" + value + "'");
		}
		return val;
	}

	/** Converts a value of the point type to a string. */
	public final String format(Object obj) throws TypeException {
		validate(obj); // make sure object is a 2-element double array
		double [] val = (double []) obj;
		// The output has the form "1.0, 2.0", which parse reads back.
		return String.valueOf(val[0]) + ", " + String.valueOf(val[1]);
	}

	/** Returns the object typed as a double array. */
	public final Object normalize(Object value) throws TypeException {
		// No conversion is done; a value that is not a double array raises ClassCastException.
		double [] val = (double []) value;
		return val;
	}

	/** Validates the type and contents of a value. */
	public final void validate(Object value) throws TypeException {
		if (value == null
			|| !(value instanceof double [])
			|| ((double []) value).length != 2
		) {
			throw new TypeException(
				"Not a point2D value: " + typeName + " = " + value
			);
		}
	}
	
	public final Object copyValue(Object source) {
		double [] val = (double []) source;
		// A new array, so edits to the copy never reach the source.
		return new double [] {val[0], val[1]};
	}

}
