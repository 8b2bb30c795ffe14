package velsato.editor;

/**
 * oBIX boolean value ("bool"); its text form is "true" or "false".
 */
public final class BoolValue extends ObixValue {

	public boolean value;

	public final String getTypeName() {
		return "bool";
	}

	public final boolean equalsValue(ObixValue other) {
		return other instanceof BoolValue && ((BoolValue) other).value == value;
	}

	/**
	 * false sorts before true.
	 */
	public final int compareTo(Object other) {
		boolean v = ((BoolValue) other).value;
		return value == v ? 0 : (value ? 1 : -1);
	}

	public final String asString() {
		return String.valueOf(value);
	}

	/**
	 * Accepts "true" and "false" only.
	 */
	public final void setFromText(String text) throws Exception {
		if ("true".equals(text)) {
			value = true;
		} else if ("false".equals(text)) {
			value = false;
		} else {
			throw new Exception("Invalid bool: " + text);
		}
	}
}
