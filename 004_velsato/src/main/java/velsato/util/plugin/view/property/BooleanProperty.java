/*
 * Boolean property stored as the text "true" or "false". setDefaultValue changes only the data
 * type's value, and getStringValue returns that value while nothing is stored.
 */
package velsato.util.plugin.view.property;

import velsato.tools.PictureEdit.PictureEditException;
import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;

public abstract class BooleanProperty extends AbstractViewProperty {

	public BooleanProperty(String id, IProperties properties, String iconName) {
		super(id, properties, iconName);
	}
	public BooleanProperty(String id, IProperties properties, ImageStream icon) {
		super(id, properties, icon);
	}
	public BooleanProperty(String id, IProperties properties) {
		super(id, properties);
	}
	public BooleanProperty(String id, String group, IProperties properties, String iconName) {
		super(id, group, properties, iconName);
	}
	public BooleanProperty(String id, String group, IProperties properties, ImageStream icon) {
		super(id, group, properties, icon);
	}
	public BooleanProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	}
	
	public void setDefaultValue(boolean b) {
		try {
			// If the data type rejects the value, the exception is swallowed and the previous
			// default stays.
			m_dataType.setValue(Boolean.valueOf(b));
		} catch (PictureEditException e) {
		}
	}
	
	public void setValue(boolean b) {
		setStringValue(Boolean.toString(b));
	}
	
	public String getTypeName() {
		return "boolean";
	}
	
	public Boolean getValue() {
		// Boolean.valueOf is true only for "true", ignoring case. Any other text, including a null
		// default, gives false.
		return Boolean.valueOf(getStringValue());
	}

}
