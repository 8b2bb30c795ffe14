/*
 * Boolean view setting whose value is stored as the text true or false under its ID. Subclasses
 * still supply run, which each setValue call triggers after listeners receive event 4.
 */
package velsato.util.plugin.view.property;

import velsato.util.datatype.exceptions.DataTypeException;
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

    public BooleanProperty(String id, String group, IProperties properties,
            String iconName) {
        super(id, group, properties, iconName);
    }

    public BooleanProperty(String id, String group, IProperties properties,
            ImageStream icon) {
        super(id, group, properties, icon);
    }

    public BooleanProperty(String id, String group, IProperties properties) {
        super(id, group, properties);
    }

    /**
     * A DataTypeException from the data type is swallowed, so a rejected default goes unreported.
     */
    public void setDefaultValue(boolean defaultValue) {
        try {
            m_dataType.setDefaultValue(defaultValue);
        } catch (DataTypeException e) {
        }
    }

    public void setValue(boolean value) {
        setStringValue(Boolean.toString(value));
    }

    /**
     * Boolean.valueOf yields true only for "true" in any letter case; other text, or a null value,
     * gives false.
     */
    public Boolean getValue() {
        String str = getStringValue();
        return Boolean.valueOf(str);
    }

    @Override
    public String getTypeName() {
        return "boolean";
    }

}
