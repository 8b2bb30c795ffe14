package velsato.util.plugin.view.property;

import velsato.tools.MelodyEdit.Color2;
import velsato.tools.MelodyEdit.ColorType;
import velsato.tools.MelodyEdit.ValueException;
import velsato.util.display.Color;
import velsato.util.properties.IProperties;

/**
 * Class to check a Color.
 * This allows an implementer of the Interface a simple handling of a Color.
 * 
 */
public abstract class ColorProperty extends AbstractViewProperty {

	public ColorProperty(String id, IProperties properties, String icon) {
		super(id, properties, icon);
	} 

	public ColorProperty(String id, IProperties properties) {
		super(id, properties);
	} 

	public ColorProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	} 

	public ColorProperty(String id, String group, IProperties properties, String icon) {
		super(id, group, properties, icon);
	} 

	/**
	 * Set the default value of the property.
	 * @param defaultValue the default color value.
	 */
	public void setDefaultValue(Color defaultValue) {
		Color2 col = null;
		if (defaultValue != null) {
			// Only red, green and blue are copied. A null color is passed on as null.
			col = new Color2(defaultValue.red, defaultValue.green, defaultValue.blue);
		}
		try {
			m_dataType.validate(col);
		} catch (ValueException e) {
			//internal error
		}
	}

	/**
	 * Set the value of the property.
	 * @param value the color data.
	 */
	public void setValue(Color value) {
		Color2 col = null;
		if (value != null) {
			col = new Color2(value.red, value.green, value.blue);
		}
		// col is a Color2, so this calls the inherited setValue(Object), which formats the color
		// through the data type.
		setValue(col);
	}

	/**
	 * Check the value of the property.
	 * @return the color value or if not set, the default value or if not set black.
	 */
	public Color2 getValue() {
		try {
			// If the stored text does not parse, the default is used. A null default is returned
			// as is. Black (0,0,0) is used only when reading the default throws.
			return (Color2) ((ColorType) m_dataType).fromString(getStringValue());
		} catch (ValueException e1) {
			try {
				return (Color2) m_dataType.getDefaultOrNull();
			} catch (ValueException e2) {
				return new Color2(0,0,0);
			}
		}
	}
	
	/**
	 * Return the type which the property is handling.
	 * @return the type.
	 */
	public String getTypeName() {
		return "color";
	}
}
