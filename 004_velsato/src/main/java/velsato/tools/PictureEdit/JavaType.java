/*
 * Holds a type name together with an array dimension count. The name is either given already
 * resolved, or kept raw and resolved through a NamedItem2 on the first successful getName.
 * Ordering and hashing use the name alone, while equality also requires the same dimension count.
 */
package velsato.tools.PictureEdit;

import java.io.Serializable;

public final class JavaType implements Comparable, Serializable {
    public static final JavaType[] EMPTY_ARRAY;
    public static final JavaType VOID;
    private String rawName;
    private NamedItem2 resolver;
    private String resolvedName;
    private int dimensions;
    
    static {
        // VOID is a shared constant with no dimensions and no resolver.
        EMPTY_ARRAY = new JavaType[0];
        VOID = new JavaType("void");
    }
    
    /**
     * A null resolvedName combined with a rawName marks a lazy type. The public constructors
     * instead set resolvedName directly.
     */
    private JavaType(final String resolvedName, final String rawName, final int dimensions, final NamedItem2 namedItem2) {
        this.resolvedName = resolvedName;
        this.rawName = rawName;
        this.dimensions = dimensions;
        this.resolver = namedItem2;
    }
    
    public JavaType(final String s, final int n, final NamedItem2 namedItem2) {
        this(s, null, n, namedItem2);
    }
    
    public JavaType(final String s, final int n) {
        this(s, n, null);
    }
    
    public JavaType(final String s) {
        this(s, 0);
    }
    
    public static JavaType ofLazy(final String s, final int n, final NamedItem2 namedItem2) {
        // Only this factory creates an unresolved type, whose name is filled in later by the
        // resolver.
        return new JavaType(null, s, n, namedItem2);
    }
    
    public final String getName() {
        if (this.tryResolve()) return this.resolvedName;
        return this.rawName;
    }
    
    private boolean tryResolve() {
        // If the resolver returns null, the next call tries again; a non-null result is cached for
        // good. Until then getName falls back to rawName.
        if (this.resolvedName == null && this.resolver != null) this.resolvedName = this.resolver.resolveName(this.rawName);
        if (this.resolvedName != null) return true;
        return false;
    }
    
    public final int compareTo(final Object o) {
        // Any object that is not a JavaType compares as equal (0).
        if (!(o instanceof JavaType)) return 0;
        return this.getName().compareTo(((JavaType) o).getName());
    }
    
    public final String toString() {
        // For example, name "int" with 2 dimensions prints "int[][]".
        if (this.dimensions == 0) return this.getName();
        final StringBuffer sb = new StringBuffer(this.getName());
        for (int i = 0; i < this.dimensions; ++i) sb.append("[]");
        final String string;
        return string = sb.toString();
    }
    
    public final boolean equals(final Object o) {
        if (o == null) return false;
        JavaType javaType;
        // "int" and "int[]" are unequal but share a hash code, which remains consistent with this
        // equality.
        if ((javaType = (JavaType) o) != null && this.getName().equals(javaType.getName()) && javaType.dimensions == this.dimensions) return true;
        return false;
    }
    
    public final int hashCode() {
        return this.getName().hashCode();
    }
}
