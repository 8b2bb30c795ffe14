/*
 * Holds a non-null string plus min and max integer bounds, matching and ordering values by their
 * text content. The bound setters reject negative numbers.
 */
package velsato.editor;

/**
 * The <code>StringValue</code> class defines a string value.
 */
public final class StringValue extends ObixValue {

	public String value;
	public int min;
	public int max;

	/**
	 * Rejecting null means equalsValue, compareTo and asString do not meet a null value set
	 * through this method.
	 */
	public final void setValue(String val) {
		if (val == null) {
			throw new IllegalArgumentException("val cannot be null");
		}
		value = val;
	}

	public String getTypeName() {
		return "str";
	}

	public boolean equalsValue(ObixValue obj) {
		if (obj instanceof StringValue) {
			return ((StringValue) obj).value.equals(value);
		}
		return false;
	}

	public int compareTo(Object node) {
		return value.compareTo(((StringValue) node).value);
	}

	public String asString() {
		return String.valueOf(value);
	}

	public void setFromText(String val) throws Exception {
		setValue(val);
	}

	public final void setMin(int minimum) {
		if (minimum < 0) {
			throw new IllegalArgumentException("min < 0");
		}
		min = minimum;
	}

	public final void setMax(int maximum) {
		if (maximum < 0) {
			throw new IllegalArgumentException("max < 0");
		}
		max = maximum;
	}

	private final void resetRange() {
		min = 0;
		max = Integer.MAX_VALUE;
	}

	/**
	 * Initializes a blank value.
	 */
	public StringValue() {
		// A new value starts as the empty string, with a range from 0 to Integer.MAX_VALUE.
		resetRange();
		setValue("");
	}
}
