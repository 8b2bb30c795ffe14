package velsato.util.plugin.view.property;

import velsato.util.properties.IProperties;

/**
 * Class to check a String.
 * This allows an implementer of the Interface a simple handling of a string.
 * 
 */
public abstract class StringProperty extends AbstractViewProperty {

	public StringProperty(String id, IProperties properties, String icon) {
		super(id, properties, icon);
	} 

	public StringProperty(String id, IProperties properties) {
		super(id, properties);
	} 

	public StringProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	} 

	public StringProperty(String id, String group, IProperties properties, String icon) {
		super(id, group, properties, icon);
	} 

	/**
	 * Set the value of the property interpreted as string data.
	 * @param value the string data.
	 */
	public void setValue(String value) {
		// The string is stored unchecked. An empty string later reads back as the default.
		setStringValue(value);
	}

	/**
	 * Check the value of the property for string data.
	 * @return the string data or the default value if not set
	 */
	public String getValue() {
		return getStringValue();
	}
	
	/**
	 * Return the type which the property is handling.
	 * @return the type.
	 */
	public String getTypeName() {
		// This name is looked up in the TypeRegistry, so it must match its spelling exactly,
		// including the capital S.
		return "String";
	}
}
