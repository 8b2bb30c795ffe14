/*
 * Integer property stored as decimal text, with an optional min-to-max range handed to its data
 * type.
 */
package velsato.util.plugin.view.property;

import velsato.tools.PictureEdit.SteppedRangeSet;
import velsato.tools.PictureEdit.PictureEditException;
import velsato.tools.PictureEdit.LongDataType;
import velsato.util.properties.IProperties;

public abstract class IntegerProperty extends AbstractViewProperty {

	public IntegerProperty(String id, IProperties properties, String iconName) {
		super(id, properties, iconName);
	}
	public IntegerProperty(String id, IProperties properties) {
		super(id, properties);
	}
	public IntegerProperty(String id, String group, IProperties properties, String iconName) {
		super(id, group, properties, iconName);
	}
	public IntegerProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	}
	
	public void setDefaultValue(int i) {
		try {
			m_dataType.setValue(Integer.valueOf(i));
		} catch (PictureEditException e) {
		}
	}
	
	public void setRanges(int min, int max) {
		SteppedRangeSet rs = new SteppedRangeSet();
		try {
			// Adds a single range from min to max with step 1, for example 0 to 10 for
			// setRanges(0, 10). Any failure, including a data type that is not a LongDataType, is
			// ignored.
			rs.addRange(Integer.valueOf(min), Integer.valueOf(max), Integer.valueOf(1), null);
			((LongDataType) m_dataType).read(rs);
		} catch (Exception e) {
		}
	}
	
	public void setValue(int i) {
		setStringValue(Integer.toString(i));
	}
	
	public String getTypeName() {
		return "integer";
	}
	
	public Integer getValue() {

		String s = getStringValue();
		try {
			// Text that is not a valid int, such as "abc", a number beyond int range or a null
			// default, yields 0.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.valueOf(0);
		}
	}
}
