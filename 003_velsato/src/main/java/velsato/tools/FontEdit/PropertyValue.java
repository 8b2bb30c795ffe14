/*
 * Value editor that keeps its current value in value2. It notifies listeners only when a new value
 * actually differs from the old one.
 */
package velsato.tools.FontEdit;

public final class PropertyValue extends ValueEditor {
    public Object value2;

    public PropertyValue(BaseType type) {
        super(type);
        // value2 starts with the editor's initial value from the superclass.
        value2 = getValue();
    }

    /**
     * Sets this Value to a new value
     *
     * @param value new value
     */
    @Override
    public final void setValue(Object value) throws TypeException {
        ((BaseType) type).checkValue(value);

        // The value is checked before and after conversion, so both the raw input and the
        // converted form must pass the type's rules.
        Object newVal = ((BaseType) type).convert(value);
        ((BaseType) type).checkValue(newVal);
        Object oldVal = value2;
        value2 = newVal;
        // Null-aware comparison: null to non-null, non-null to null, or unequal values count as a
        // change; setting an equal value sends no notification.
        if (oldVal == null && value2 != null ||
                oldVal != null && value2 == null ||
                oldVal != null && value2 != null && !oldVal.equals(value2)) {
            notifyChange(1);
        }
    }

    /**
     * checks if value is valid
     */
    @Override
    public final void validate() throws TypeException {
        ((BaseType) type).checkValue(value2);
    }

    @Override
    public final Object computeValue() {
        return value2;
    }

    /**
     * Built a copy of this PropertyValue
     *
     * @return a copy of this PropertyValue
     */
    private PropertyValue copyState() {
        // Builds a new editor of the same type, then replaces value2 and a non-null value with
        // copies made by the type.
        PropertyValue copy = null;

        copy = new PropertyValue((BaseType) type);
        copy.value2 = type.copyOf(value2);
        if (value != null) {
            copy.value = type.copyOf(value);
        }
        return copy;
    }

    @Override
    public final AbstractValue copy() {
        return copyState();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Goes through copyState instead of Object.clone, so the copy is built through the
        // constructor.
        return copyState();
    }
}
