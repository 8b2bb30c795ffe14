/*
 * Color property that converts display colors to the data type's Color3 form. Storing goes through
 * the generic setValue, which formats the color as text, and reading parses that text back.
 */
package velsato.util.plugin.view.property;

import velsato.tools.PictureEdit.Color3;
import velsato.tools.PictureEdit.PictureEditException;
import velsato.tools.PictureEdit.ColorType;
import velsato.util.display.Color;
import velsato.util.properties.IProperties;

public abstract class ColorProperty extends AbstractViewProperty {

	public ColorProperty(String id, IProperties properties, String iconName) {
		super(id, properties, iconName);
	}
	public ColorProperty(String id, IProperties properties) {
		super(id, properties);
	}
	public ColorProperty(String id, String group, IProperties properties, String iconName) {
		super(id, group, properties, iconName);
	}
	public ColorProperty(String id, String group, IProperties properties) {
		super(id, group, properties);
	}
	
	public void setDefaultValue(Color c) {
		Color3 col = null;
		// A null color passes null on as the default.
		if (c != null) {
			col = new Color3(c.red, c.green, c.blue);
		}
		try {
			m_dataType.setValue(col);
		} catch (PictureEditException e) {
		}
	}
	
	public void setValue(Color c) {
		Color3 col = null;
		if (c != null) {
			col = new Color3(c.red, c.green, c.blue);
		}
		// This calls the Object overload, so listeners and run fire as for any other value.
		setValue(col);
	}
	
	
	public String getTypeName() {
		return "color";
	}
	
	public Color3 getValue() {
		try {
			Color3 col = (Color3) ((ColorType)m_dataType).parseValue(getStringValue());
			return col;
		} catch (PictureEditException e) {
			// Unparseable text falls back to the data type's value. If that also fails, the result
			// is black (0, 0, 0).
			try {
				return (Color3) m_dataType.getValue();
			} catch (PictureEditException e1) {
				return new Color3(0, 0, 0);
			}
		}
	}
}
