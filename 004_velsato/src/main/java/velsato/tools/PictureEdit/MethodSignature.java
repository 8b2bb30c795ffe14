/*
 * Holds the parts of a Java method signature in public fields and defines value equality over
 * them. toString renders them roughly as a declaration.
 */
package velsato.tools.PictureEdit;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Java-style method signature.
 */
public final class MethodSignature extends IntHolder {

public String name = "";
public String returnType = "";
public Set modifiers = new HashSet();
public List parameterTypes = new ArrayList();
public Set exceptionTypes = new HashSet();
public boolean isVarargs = false;
public int arrayDimensions;

public String suffix;

/**
 * Two signatures are equal when name, return type, modifier and exception sets, ordered parameter
 * types, varargs flag and array dimensions all match. suffix is not compared.
 */
public final boolean equals(final Object obj) {
    if (!(obj instanceof MethodSignature)) {
        return false;
    }
    final MethodSignature d2 = (MethodSignature) obj;
    if (d2.name.equals(this.name) && d2.returnType.equals(this.returnType)
            && d2.modifiers.equals(this.modifiers)
            && d2.parameterTypes.equals(this.parameterTypes)
            && d2.exceptionTypes.equals(this.exceptionTypes)
            && d2.isVarargs == this.isVarargs
            && d2.arrayDimensions == this.arrayDimensions
    ) {
        return true;
    }
    return false;
}

/**
 * Built only from fields that equals compares, so equal signatures hash alike.
 */
public final int hashCode() {
    return this.name.hashCode() + this.returnType.hashCode()
        + this.modifiers.hashCode() + this.parameterTypes.hashCode()
        + this.parameterTypes.hashCode() + this.exceptionTypes.hashCode()
        + this.arrayDimensions + (this.isVarargs ? 0 : 1);
}

/**
 * E.g. modifiers {public}, return int, one dimension, name foo and params [String] render as
 * "[public] int[] foo([String]) throws []", with suffix appended when set.
 */
public final String toString() {
    final StringBuffer buffer = new StringBuffer();
    buffer.append(this.modifiers);
    buffer.append(' ');
    buffer.append(this.returnType);
    for (int i = 0; i < this.arrayDimensions; i++) {
        buffer.append("[]");
    }
    buffer.append(' ');
    buffer.append(this.name);
    buffer.append('(');
    buffer.append(this.parameterTypes);
    buffer.append(')');
    buffer.append(" throws ");
    buffer.append(this.exceptionTypes);
    if (this.suffix != null) {
        buffer.append(this.suffix);
    }
    return buffer.toString();
}

}
