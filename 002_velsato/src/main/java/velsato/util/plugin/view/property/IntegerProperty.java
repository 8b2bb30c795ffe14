/*
 * Integer view setting stored as decimal text under its ID, with an optional allowed range set on
 * its data type.
 */
package velsato.util.plugin.view.property;

import velsato.util.datatype.exceptions.DataTypeException;
import velsato.util.datatype.restrictions.LongRangeRestriction;
import velsato.util.datatype.types.LongDataType;
import velsato.util.properties.IProperties;

public abstract class IntegerProperty extends AbstractViewProperty {

    public IntegerProperty(String id, IProperties properties, String iconName) {
        super(id, properties, iconName);
    }

    public IntegerProperty(String id, IProperties properties) {
        super(id, properties);
    }

    public IntegerProperty(String id, String group, IProperties properties,
            String iconName) {
        super(id, group, properties, iconName);
    }

    public IntegerProperty(String id, String group, IProperties properties) {
        super(id, group, properties);
    }
    
    public void setDefaultValue(int defaultValue) {
        try {
            m_dataType.setDefaultValue(defaultValue);
        } catch (DataTypeException e) {
        }
    }

    /**
     * Builds a range restriction from min to max and installs it on the data type; any exception,
     * including a data type that is not a LongDataType, is swallowed.
     */
    public void setRanges(int min, int max) {
        LongRangeRestriction restr = new LongRangeRestriction();
        try {
            restr.addRange(min, max, 1, null);
            ((LongDataType)m_dataType).setRestriction(restr);
        } catch (Exception e) {
        }
    }

    /**
     * Writes the text directly, so notification and run happen without going through the data
     * type.
     */
    public void setValue(int value) {
        setStringValue(Integer.toString(value));
    }

    /**
     * Text that is not a valid int, or a null value, yields 0, e.g. "12a" gives 0.
     */
    public Integer getValue() {
        String str = getStringValue();
        Integer value;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            value = 0;
        }
        return value;
    }

    @Override
    public String getTypeName() {
        return "integer";
    }

}
