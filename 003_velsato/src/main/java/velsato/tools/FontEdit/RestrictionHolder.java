/*
 * Holds the restriction of a file-value type. setRestriction accepts only a Choice, while getRoot
 * and newChoiceRestriction each install a fresh empty collection and return it so the caller can
 * fill it.
 */
package velsato.tools.FontEdit;

/**
 * Type factory class that only accepts a {@link Choice} as restriction.
 */
public class RestrictionHolder extends FileValueType implements Environment {
    public final void setRestriction(Restriction r) throws ValidationException {
        if (!(r instanceof Choice))
            throw new ValidationException("Unsupported restriction: " + r
                    + ", for: " + name);
        this.restriction = r;
    }

    public final ObjectCollection getRoot() {
        ObjectCollection r = new ObjectRoot();
        this.restriction = r;
        return r;
    }

    public final Choice newChoiceRestriction() {
        Choice r = new Choice();
        this.restriction = r;
        return r;
    }

}
