package velsato.editor;

/**
 * Base class of values with a string representation.
 */
public abstract class ObixValue extends BaseType implements Comparable {

    /**
     * Test for equality.
     * 
     * @param other
     *            other object
     * @return true if this object equals the other object
     */
    public final boolean equals(Object other) {
        boolean ret;
        // A null or non-ObixValue argument gives false. Equality otherwise depends only on
        // equalsValue, and this method is final so subclasses cannot bypass it.
        if (other instanceof ObixValue) {
            ret = equalsValue((ObixValue) other);
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Test for equality.
     * 
     * @param other
     *            other object
     * @return true if they have the same value otherwise false
     */
    public abstract boolean equalsValue(ObixValue other);

    /**
     * Gets the value as string.
     * 
     * @return string value
     */
    public abstract String asString();

    /**
     * Sets the value from a string representation.
     * 
     * @param value
     *            string value
     * @throws Exception
     *             input problem
     */
    public abstract void setFromText(String value) throws Exception;

    /**
     * To string.
     * 
     * @return string representation
     */
    public final String toString() {
        // Final, so the text form is always the same as asString().
        return this.asString();
    }

    /**
     * Constructor.
     * 
     * @param name
     *            variable name
     */
    public ObixValue(String name) {
        super(name);
    }

    /**
     * Constructor.
     * 
     */
    public ObixValue() {
        super();
    }
}
