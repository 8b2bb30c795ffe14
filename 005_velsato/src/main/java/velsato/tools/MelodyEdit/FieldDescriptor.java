package velsato.tools.MelodyEdit;

import java.util.HashSet;
import java.util.Set;

/**
 * Descriptor for a class field.
 */
public final class FieldDescriptor extends IntHolder
{
    /**
     * The name of this field.
     */
    public String name = "";

    /**
     * The type name for this field.
     */
    public String typeName = "";

    /**
     * The fields modifiers.
     */
    public Set modifiers = new HashSet();

    /**
     * The array dimension, "0" for scalar types.
     */
    public int arrayDims = 0;

    /**
    * Indicate that the field is of final type. 
    */
    public boolean isFinal = false;

    /**
     * The default initialization value - if any.
     */
    public String initValue = "";
    /**
     * Tests for equality.
     */
    public final boolean equals(Object rhs)
    {
        // initValue takes no part in equality, so fields that differ only in their initializer
        // compare equal.
        FieldDescriptor r = (FieldDescriptor) rhs;

        return
            r.name.equals(name) &&
            r.typeName.equals(typeName) &&
            r.arrayDims == arrayDims &&
            r.modifiers.equals(modifiers) &&
            r.isFinal == isFinal;
    }

    /**
     * Computes hash.
     */
    public final int hashCode()
    {
        // Leaves out initValue, just as equals does, so equal descriptors always give equal
        // hashes.
        return
            name.hashCode() +
            typeName.hashCode() +
            arrayDims +
            modifiers.hashCode() +
            (isFinal ? 79769989 : 0);
    }

    /**
     * Returns a string representation.
     */
    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        // A HashSet prints as "[a, b]". An example result is "[static] int[][] grid = null".
        buf.append(modifiers);
        buf.append(' ');
        buf.append(typeName);
        // Appends one "[]" for each dimension. A value of 0 gives a scalar type.
        for ( int i = 0; i < arrayDims; i++ ) {
            buf.append("[]");
        }
        buf.append(' ');
        buf.append(name);

        if ( initValue.length() > 0 ) {
            buf.append(" = ").append(initValue);
        }

        return buf.toString();
    }

}
