package velsato.tools.PictureEdit;

/**
 * Holder for information.
 *
 */
public final class ValueHolder2
        extends EditableValue {
    /**
     * Type for value content.
     */
    public Object value2;

    /**
     * Create setting proxy with default value.
     *
     * @param param parameter persisted value
     */
    public ValueHolder2(AbstractParameter param) {
        super(param);
        // Starts from the stored value, or the parameter default if none is stored.
        value2 = this.getValueOrDefault();
    }

    /**
     * Set value.
     *
     * @param value value to set
     * @throws PictureEditException
     */
    @Override
    public final void setValue(Object value)
            throws PictureEditException {
        // Check value
        ((AbstractParameter) parameter).setValidatedValue(value);

        // Convert value to internal object and keep it
        Object newValue = ((AbstractParameter) parameter).convertValue(value);
        ((AbstractParameter) parameter).setValidatedValue(newValue);

        // Change value
        Object oldValue = this.value2;
        // The raw value and the converted value must both pass validation before storing. An
        // exception leaves the old value in place. Event 1 fires only on a real change, including
        // to or from null.
        this.value2 = newValue;

        // Check if value is changed
        if (((oldValue == null) && (value2 != null)) ||
                ((oldValue != null) && (value2 == null)) ||
                ((oldValue != null) && (value2 != null) && (!oldValue.equals(value2)))) {
            // Fire only if different from previous one
            this.fireEvent(1);
        }
    }

    /**
     * Check for validity.
     */
    @Override
    public final void validate()
            throws PictureEditException {
        // Check value
        ((AbstractParameter) parameter).setValidatedValue(value2);
    }

    /**
     * Get current value.
     *
     * @return current value
     */
    @Override
    public final Object getValue() {
        return value2;
    }

    /**
     * Create copy of value holder.
     *
     * @return duplicated object
     */
    private ValueHolder2 duplicate() {
        // Create copy of value holder
        ValueHolder2 copy = new ValueHolder2((AbstractParameter) this.parameter);
        // Both values are copied through the parameter's copyValue. The inherited value is copied
        // only when it is non-null.
        copy.value2 = parameter.copyValue(value2);
        if (this.value != null) copy.value = parameter.copyValue(this.value);
        return copy;
    }

    /**
     * Creates copy of object.
     *
     * @return copy of object
     */
    @Override
    public final Copyable copy() {
        // The duplicate starts with an empty listener list, because listeners are not carried
        // over.
        return duplicate();
    }

    /**
     * Creates and returns a deep copy of the object.
     *
     * @return copy of object
     */
    @Override
    public final Object clone()
            throws CloneNotSupportedException {
        // clone returns the same duplicate as copy.
        return duplicate();
    }
}
