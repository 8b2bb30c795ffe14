package velsato.editor;

/**
 * Implements reference values.
 */
public final class ReferenceValue extends BaseType {

    /** Returns 'ref' for reference value. */
    public final String getKind() {
        return "ref";
    }

    /** Returns a human readable string for reference values. */
    public final String toString() {
        // A null value prints as "null" instead of throwing.
        return (value == null) ? "null" : value.toString();
    }
}
