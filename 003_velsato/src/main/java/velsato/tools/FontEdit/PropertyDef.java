package velsato.tools.FontEdit;

/**
 * Data structure to hold one property of a component.
 */
public final class PropertyDef extends BaseNode {
    /** Unique class-id for Serializable classes. */
	private static final long serialVersionUID = 1L;
	
	/** Prefix string. */
    public String prefix = "";
    /** Suffix string. */
    public String suffix = "";
    /** Type node of the property. */
    public CompositeNode kind;

    @Override
    public final String toString() {
        // Parts are joined with single spaces, so with empty prefix and suffix a name "w" prints
        // as "w" followed by two spaces.
        return name + " " + prefix + " " + suffix;
    }

    /**
     * Compare two property descriptors for equality.
     * @param obj the PropertyDef to compare with this.
     * @return whether the property descriptors are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        // A null argument fails instanceof and yields false.
        if (!(obj instanceof PropertyDef))
            return false;
        PropertyDef other = (PropertyDef) obj;
        // name, prefix and suffix must be non-null on this object; kind may be null. prefix and suffix default
        // to "", but kind has no default.
        if (!name.equals(other.name))
            return false;
        if (!prefix.equals(other.prefix))
            return false;
        if (!suffix.equals(other.suffix))
            return false;
        if (!java.util.Objects.equals(kind, other.kind))
            return false;
        return true;
    }

}
