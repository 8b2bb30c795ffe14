package velsato.editor;

/**
 * Implements reference values.
 */
public final class ReferenceValue extends BaseType {

    /** Returns 'ref' for reference value. */
    public final String getTypeName() {
        return "ref";
    }

    /** Returns a human readable string for reference values. */
    public final String toString() {
        // A null href prints as "null" instead of throwing.
        return (href == null) ? "null" : href.toString();
    }
}
