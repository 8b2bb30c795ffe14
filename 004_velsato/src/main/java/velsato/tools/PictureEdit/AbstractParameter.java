/*
 * Holds a titled, named parameter whose value sits in an EditableValue holder, while subclasses
 * supply the default, string parsing and formatting, storage and conversion. setValue builds a new
 * holder on every call, seeds it from the previous holder or the default, turns String input or
 * String array elements into values with parseValue, and then stores the result. getValue reads
 * the holder and, before any value is set, falls back to the first entry of an ObjectTable
 * restriction.
 */
package velsato.tools.PictureEdit;

import java.lang.reflect.Array;
import java.util.List;

public abstract class AbstractParameter implements Setting {

    public ObjectNameMap binding;

    /**
     * Zero selects a single-value ScalarValue holder; any other number selects an ArrayValue
     * holder.
     */
    public int mode;

    public String title;

    public String name;

    public Filter2 restriction;

    public EditableValue valueHolder;

    public AbstractParameter() {
    }

    public final void setup(String s, String s1, int i) {
        title = s;
        name = s1;
        mode = i;
        // Runs after all three fields are assigned, so the subclass hook already sees the new
        // title, name and mode.
        refresh();
    }

    public final String getDescription() {
        return name;
    }

    public final void setDescription(String s) {
        name = s;
    }

    public final String getLabel() {
        return title;
    }

    public void setLabel(String s) {
        title = s;
    }

    public abstract ObjectNameMap createBinding();

    public abstract void refresh();

    public abstract Object getDefaultValue();

    public abstract Object parseValue(String s) throws PictureEditException;

    public abstract String formatValue(Object obj) throws PictureEditException;

    public final void setValue(Object obj) throws PictureEditException {
        // Null input is ignored, so the current holder and its value stay as they were.
        if(obj == null)
            return;
        valueHolder = createValueHolder();
        if(obj instanceof String)
            obj = parseValue((String)obj);
        else
        if(obj.getClass().isArray()) {
            int i = Array.getLength(obj);
            for(int j = 0; j < i; j++) {
                Object obj1;
                if((obj1 = Array.get(obj, j)) instanceof String) {
                    // Parsed elements are written back into the caller's own array, so an input of
                    // {"3", 4} is left holding parseValue("3") and the untouched 4.
                    obj1 = parseValue((String)obj1);
                    Array.set(obj, j, obj1);
                }
            }

        }
        valueHolder.setValue(obj);
    }

    public abstract void storeValue(Object obj) throws PictureEditException;

    public final void setValidatedValue(Object obj) throws PictureEditException {
        // The value reaches storeValue before the restriction test, so a rejected value has
        // already been stored when ConfigException is thrown.
        storeValue(obj);
        if(restriction != null && !restriction.accepts(obj))
            throw new ConfigException("Value doesn't match any restrictions: " + name + " = " + obj);
        else
            return;
    }

    public abstract Object convertValue(Object obj) throws PictureEditException;

    public Object getValue() throws PictureEditException {
        if(valueHolder != null)
            return valueHolder.getValue();
        List list;
        // Only an ObjectTable restriction with a non-empty values list gives a fallback; any other
        // restriction, or none, yields null.
        if((restriction) instanceof ObjectTable && !(list = ((ObjectTable)restriction).values).isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    public final void setBinding(ObjectNameMap objectnamemap) {
        binding = objectnamemap;
    }

    public final ObjectNameMap getBinding() {
        return binding;
    }

    public final EditableValue createValueHolder() {
        if(mode == 0) {
            ScalarValue scalarvalue = new ScalarValue(this);
            try {
                if(valueHolder != null)
                    scalarvalue.setValue(valueHolder.getValue());
                else
                    scalarvalue.setValue(getDefaultValue());
            }
            catch(PictureEditException pictureeditexception) { }
            return scalarvalue;
        }
        ArrayValue arrayvalue = new ArrayValue(this);
        try {
            if(valueHolder != null)
                arrayvalue.setValue(valueHolder.getValue());
            else
                arrayvalue.setValue(getDefaultValue());
        }
        catch(PictureEditException pictureeditexception) { }
        return arrayvalue;
    }
}
