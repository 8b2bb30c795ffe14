package velsato.util.datatype;

import java.util.List;

/**
 * A restriction that provides a list of the legal values of a data type.
 */
public interface IChoiceRestriction extends IRestriction {

	/**
	 * Returns the values this restriction allows.
	 */
	public List getChoices();

}
