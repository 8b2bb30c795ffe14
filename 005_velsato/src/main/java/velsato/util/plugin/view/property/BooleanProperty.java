package velsato.util.plugin.view.property;

import velsato.tools.MelodyEdit.ValueException;
import velsato.util.display.ImageStream;
import velsato.util.properties.IProperties;

/**
 * Class to check a Boolean.
 * This allows an implementer of the Interface a simple handling of a boolean.
 * 
 */
public abstract class BooleanProperty extends AbstractViewProperty {

	public BooleanProperty(String id, IProperties properties, ImageStream icon) {
		super(id, properties, icon);
	} 

	public BooleanProperty(String id, IProperties properties, String icon) {
		super(id, properties, icon);
	} 
	
	public BooleanProperty(String id, IProperties properties) {
		super(id, properties);
	} 

	public BooleanProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	} 

	public BooleanProperty(String id, String group, IProperties properties, String icon) {
		super(id, group, properties, icon);
	} 

	public BooleanProperty(String id, String group, IProperties properties, ImageStream icon) {
		super(id, group, properties, icon);
	} 

	/**
	 * Set the default value of the property.
	 * @param defaultValue the default boolean value.
	 */
	public void setDefaultValue(boolean defaultValue) {
		try {
			// The default goes only to the data type. A ValueException is swallowed, so an invalid
			// default is ignored without notice.
			m_dataType.validate(Boolean.valueOf(defaultValue));
		} catch (ValueException e) {
			//internal error
		}
	}

	/**
	 * Set the value of the property interpreted as boolean.
	 * @param value the boolean data.
	 */
	public void setValue(boolean value) {
		// The value is stored as the text "true" or "false", which getValue reads back.
		setStringValue(Boolean.toString(value));
	}

	/**
	 * Check the value of the property for true or false.
	 * @return the boolean (true or false) value or if not set, the default value
	 */
	public Boolean getValue() {
		String result = getStringValue();
		// Only "true", in any case, gives TRUE. A null or any other text gives FALSE, never null.
		return Boolean.valueOf(result);
	}
	
	/**
	 * Return the type which the property is handling.
	 * @return the type.
	 */
	public String getTypeName() {
		return "boolean";
	}
}
