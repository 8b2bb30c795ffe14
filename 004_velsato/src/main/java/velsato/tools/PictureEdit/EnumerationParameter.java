package velsato.tools.PictureEdit;

/**
 * Parameter type restricted by file format choices or by a collection of values.
 */

public class EnumerationParameter extends FileType implements TypeHandler {

    /** {@inheritDoc} */
    public final void read(final Filter2 r) throws RestrictionException {
        // Only file format filters are accepted. Any other restriction throws and leaves the
        // current one in place.
        if (r instanceof FileAcceptFilter) {
            this.restriction = r;
        } else {
            throw new RestrictionException("Unsupported restriction: " + r + ", for: " + this.name);
        }
    }

    /** {@inheritDoc} */
    public final ObjectCollection newCollection() {
            // Replaces any existing restriction with the new, empty collection.
            final DefaultElement result = new DefaultElement();
            this.restriction = result;
            return result;
    }

    /**
     * Sets a new, empty file format filter as restriction.
     *
     * @return The new filter.
     */
    public final FileAcceptFilter useChoiceRestriction() {
        // Replaces any existing restriction, so formats added to the returned filter take effect
        // at once.
        final FileAcceptFilter filterList = new FileAcceptFilter();
        this.restriction = filterList;
        return filterList;
    }

}
