/*
 * Boolean data type marked serializable, which offers no choice restriction and returns null.
 */
package velsato.ide;

import velsato.util.datatype.restrictions.ChoiceRestriction;
import velsato.util.datatype.types.BooleanDataType;

public class BooleanType extends BooleanDataType
	implements SerializableType {

	public ChoiceRestriction createChoiceRestriction() {
		return null;
	}

}
