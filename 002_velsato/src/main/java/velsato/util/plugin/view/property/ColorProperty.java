/*
 * Color view setting that converts between display Color values and ColorData from the data type
 * named color, storing the data type's text form under the property ID.
 */
package velsato.util.plugin.view.property;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.types.ColorData;
import velsato.util.datatype.types.ColorDataType;
import velsato.util.display.Color;
import velsato.util.properties.IProperties;

public abstract class ColorProperty extends AbstractViewProperty {

    public ColorProperty(String id, IProperties properties, String iconName) {
        super(id, properties, iconName);
    }

    public ColorProperty(String id, IProperties properties) {
        super(id, properties);
    }

    public ColorProperty(String id, String group, IProperties properties,
            String iconName) {
        super(id, group, properties, iconName);
    }

    public ColorProperty(String id, String group, IProperties properties) {
        super(id, group, properties);
    }

    public void setDefaultValue(Color defaultValue) {
        // Only the red, green and blue fields are copied; a null Color passes null as the default.
        ColorData colorData = defaultValue != null ? new ColorData(
                defaultValue.red, defaultValue.green, defaultValue.blue) : null;
        try {
            m_dataType.setDefaultValue(colorData);
        } catch (DataTypeException e) {
        }
    }

    public void setValue(Color value) {
        ColorData colorData = value != null ? new ColorData(value.red, value.green,
                value.blue) : null;
        // Resolves to the inherited setValue(Object), which stores the data type's text, notifies
        // listeners and calls run.
        setValue(colorData);
    }

    /**
     * If the stored text cannot be parsed, the data type default is used, and if that also fails,
     * ColorData(0, 0, 0).
     */
    public ColorData getValue() {
        ColorData colorData = null;
        try {
            colorData = (ColorData) ((ColorDataType) m_dataType)
                    .fromString(getStringValue());
        } catch (DataTypeException e) {
            try {
                colorData = (ColorData) m_dataType.getDefaultValue();
            } catch (DataTypeException e2) {
                colorData = new ColorData(0, 0, 0);
            }
        }
        return colorData;
    }

    @Override
    public String getTypeName() {
        return "color";
    }

}
