package velsato.editor;

/**
 * The <code>EnumValue</code> defines an enumerated value.
 */
public final class EnumValue extends ObixValue {

	private String value;
	public Uri type;

	private void setValue(String val) {
		if (val == null) {
			throw new IllegalArgumentException("val cannot be null");
		}
		value = val;
	}

	public String getTypeName() {
		return "enum";
	}

	public boolean equalsValue(ObixValue obj) {
		if (obj instanceof EnumValue) {
			// Compares the text, so separately created strings with equal content count as equal.
			return ((EnumValue) obj).value.equals(value);
		}
		return false;
	}

	public int compareTo(Object node) {
		// Throws ClassCastException when node is not an EnumValue.
		return value.compareTo(((EnumValue) node).value);
	}

	public String asString() {
		return value;
	}

	public void setFromText(String val) throws Exception {
		setValue(val);
	}

	/**
	 * Initializes a blank value.
	 */
	public EnumValue() {
		// The value starts as the empty string and setValue never lets it become null.
		setValue("");
	}
}
