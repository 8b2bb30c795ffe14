/*
 * File data type that keeps one restriction in the inherited m_restriction slot. Each setter or
 * factory replaces whatever restriction was there before.
 */
package velsato.ide;

import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.FileChoiceRestriction;
import velsato.util.datatype.restrictions.FileFormatRestriction;
import velsato.util.datatype.types.FileDataType;

public class FileFormatDataType extends FileDataType implements RestrictableDataType {
	@Override
    public void setRestriction(final IRestriction restriction)
	throws UnsupportedRestrictionException {
		// Only FileFormatRestriction is accepted. Anything else, null included, throws and leaves
		// the current restriction as it was.
		if (!(restriction instanceof FileFormatRestriction)) {
			throw new UnsupportedRestrictionException("Unsupported restriction: " + restriction
                    + ", for: " + this.m_id);
		}
		this.m_restriction = restriction;
	}

	public ChoiceRestriction createChoiceRestriction() {
		// The new choice restriction is stored directly, so the format-only check in
		// setRestriction does not apply, and it is returned for the caller to fill in.
		final FileChoiceRestriction either = new FileChoiceRestriction();
		this.m_restriction = either;
		return either;
	}

	public final FileFormatRestriction createFileFormatRestriction() {
		// Replaces any earlier restriction and returns the new one so the caller can configure it.
		final FileFormatRestriction either = new FileFormatRestriction();
		this.m_restriction = either;
		return either;
	}
}
