package velsato.tools.PictureEdit;

/**
 * Named entry with a prefix, a local name and a linked {@link FileFilterBase}.
 */
public final class TypedEntry extends SerializableComponent {

    private static final long serialVersionUID = 1L;

    /** Prefix of the entry. */
    public String prefix = "";

    /** Local name of the entry. */
    public String localName = "";

    /** Linked configuration. */
    public FileFilterBase target;

    /**
     * Creates a new entry.
     */
    public TypedEntry() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public final String toString() {
        // Fields are separated by single spaces, e.g. "n p l".
        return this.name + " " + this.prefix + " " + this.localName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(final Object obj) {
        // All four fields take part. Name, prefix, localName and target must be non-null on this
        // side, or equals throws.
        if (obj instanceof TypedEntry) {
            final TypedEntry c2 = (TypedEntry) obj;
            if (this.name.equals(c2.name) && this.prefix.equals(c2.prefix)
                && this.localName.equals(c2.localName)
                && this.target.equals(c2.target)) {
                return true;
            }
            return false;
        }
        return false;
    }
}
