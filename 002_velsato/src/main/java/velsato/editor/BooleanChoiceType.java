package velsato.editor;

import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.BooleanDataType;

// A common datatype implementing simple boolean data with choices
public class BooleanChoiceType extends BooleanDataType implements ConfigurableDataType {


	/**
	 * Always returns null, so callers must handle a missing choice restriction.
	 */
	public ChoiceRestriction createChoiceRestriction() {

		return null;
	}
}// BooleanChoiceType
