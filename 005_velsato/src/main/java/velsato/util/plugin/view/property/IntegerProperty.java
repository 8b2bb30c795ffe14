package velsato.util.plugin.view.property;

import velsato.tools.MelodyEdit.LongDatatype;
import velsato.tools.MelodyEdit.LongRangeSet;
import velsato.tools.MelodyEdit.ValueException;
import velsato.util.properties.IProperties;

/**
 * Class to check an Integer.
 * This allows an implementer of the Interface a simple handling of an integer.
 * 
 */
public abstract class IntegerProperty extends AbstractViewProperty {

	public IntegerProperty(String id, IProperties properties, String icon) {
		super(id, properties, icon);
	} 
	
	public IntegerProperty(String id, IProperties properties) {
		super(id, properties);
	} 

	public IntegerProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	} 

	public IntegerProperty(String id, String group, IProperties properties, String icon) {
		super(id, group, properties, icon);
	} 

	/**
	 * Set the default value of the property.
	 * @param defaultValue the default integer value.
	 */
	public void setDefaultValue(int defaultValue) {
		try {
			// A ValueException is swallowed, so an invalid default leaves the data type unchanged
			// without notice.
			m_dataType.setDefaultValue(Integer.valueOf(defaultValue));
		} catch (ValueException e) {
			//internal error
		}
	}

	/**
	 * Set the range of valid entries for the property.
	 * @param min the minimum integer value.
	 * @param max the maximum integer value.
	 */
	public void setRanges(int min, int max) {
		LongRangeSet ranges = new LongRangeSet();
		try {
			// A single range from min to max with step 1 is set. Any failure, such as a data type
			// that is not a LongDatatype, is swallowed.
			ranges.addRange(Integer.valueOf(min), Integer.valueOf(max), Integer.valueOf(1), null);
			((LongDatatype) m_dataType).load(ranges);
		} catch (Exception e) {
			//internal error
		}
	}

	/**
	 * Set the value of the property interpreted as integer.
	 * @param value the integer data.
	 */
	public void setValue(int value) {
		// The value is stored as decimal text, for example -5 becomes "-5".
		setStringValue(Integer.toString(value));
	}

	/**
	 * Get the value of the property as integer.
	 * @return the integer value or 0 if it cannot be parsed
	 */
	public Integer getValue() {
		String result = getStringValue();
		try {
			// A null, empty or out-of-range value gives 0. For example, "3000000000" exceeds int
			// and returns 0.
			return Integer.parseInt(result);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Return the type which the property is handling.
	 * @return the type.
	 */
	public String getTypeName() {
		return "integer";
	}
}
