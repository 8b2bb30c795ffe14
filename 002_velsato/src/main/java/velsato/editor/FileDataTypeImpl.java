/*
 * Manages the restriction on a file data type. setRestriction accepts only file-format
 * restrictions. The two create methods build a new choice or format restriction, install it as the
 * current one, and return it so the caller can configure it. Each of these three calls replaces
 * any earlier restriction.
 */
package velsato.editor;

import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.UnsupportedRestrictionException;
import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.restrictions.FileChoiceRestriction;
import velsato.util.datatype.restrictions.FileFormatRestriction;
import velsato.util.datatype.types.FileDataType;

public class FileDataTypeImpl extends FileDataType implements ConfigurableDataType {
	
	public void setRestriction(IRestriction m_restriction) throws UnsupportedRestrictionException {
		if (m_restriction instanceof FileFormatRestriction) {
			this.m_restriction = m_restriction;
		} else {
			// The message names the rejected restriction and this type's m_id, and the current
			// restriction is left unchanged.
			throw new UnsupportedRestrictionException("Unsupported restriction: " + m_restriction + ", for: " + m_id);
		}	
	}

	public ChoiceRestriction createChoiceRestriction() {
		FileChoiceRestriction m_fileChoiceRestriction = new FileChoiceRestriction();
		m_restriction = m_fileChoiceRestriction;
		return m_fileChoiceRestriction;
	}

	public final FileFormatRestriction createFileFormatRestriction() {
		FileFormatRestriction m_fileFormatRestriction = new FileFormatRestriction();
		m_restriction = m_fileFormatRestriction;
		return m_fileFormatRestriction;
	}

}
