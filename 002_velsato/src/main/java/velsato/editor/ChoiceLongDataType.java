package velsato.editor;

import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.LongDataType;

/**
 * Saves a choice of longs.
 *
 */
public class ChoiceLongDataType extends LongDataType implements ConfigurableDataType {

	/**
	 * Creates the choice restriction.
	 */
	public ChoiceRestriction createChoiceRestriction() {
		// Delegates to the long-specific choice factory in LongDataType.
		return super.createLongChoiceRestriction();
	}

}
