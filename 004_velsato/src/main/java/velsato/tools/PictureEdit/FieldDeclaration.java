package velsato.tools.PictureEdit;

import java.util.HashSet;
import java.util.Set;

/**
 * Field declaration extracts static/non-static fields
 * which will be converted to properties of picture file.
 *
 */
public final class FieldDeclaration
        extends IntHolder {
    /**
     * Name of field.
     */
    public String name = "";

    /**
     * Type name of field.
     */
    public String type = "";

    /**
     * Dimensions of field.
     */
    public int dimensions;

    /**
     * Set of modifiers of field.
     */
    public Set modifiers = new HashSet();

    /**
     * Detected field if static (will be converted to static property).
     */
    public boolean isStatic;

    /**
     * Initializer of field.
     */
    public String initializer = "";

    /**
     * Check if given object is equal to this object.
     *
     * @return true if given object is equal to this declaration
     */
    public final boolean equals(Object object) {
        // Check given object
        FieldDeclaration method = (FieldDeclaration) object;
        // The initializer is not compared, so declarations that differ only in their initial value
        // are equal.
        if (!method.name.equals(this.name)) return false;
        if (!method.type.equals(this.type)) return false;
        if (method.dimensions != this.dimensions) return false;
        if (!method.modifiers.equals(this.modifiers)) return false;
        if (method.isStatic != this.isStatic) return false;

        // Like to other
        return true;
    }

    /**
     * Returns a hashcode for this field.
     *
     * @return hashcode for this field
     */
    public final int hashCode() {
        // Uses the same fields as equals, without the initializer, so equal declarations hash
        // alike.
        return name.hashCode() +
                type.hashCode() +
                dimensions +
                modifiers.hashCode() +
                (isStatic ? 79769989 : 0);
    }

    /**
     * Return string which define java declaration of field.
     *
     * @return java declaration of field
     */
    public final String toString() {
        // Build string with declaration
        StringBuffer buffer = new StringBuffer();

        // Modifiers
        buffer.append(modifiers);
        // Modifiers print in Set form with brackets, and their order follows the HashSet. Static
        // int x with one dimension and initializer 0 gives "[static] int[] x = 0".
        buffer.append(' ');

        // Type
        buffer.append(type);

        // Dimensions
        for (int n = 0; n < dimensions; n++)
            buffer.append("[]");
        // Separates the array brackets from the name.
        buffer.append(' ');

        // Name
        buffer.append(name);

        // Initializer if field has one
        if (initializer.length() > 0) buffer.append(" = ").append(initializer);

        // Return it
        return buffer.toString();
    }
}
