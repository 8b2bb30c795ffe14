package velsato.util.datatype.restrictions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.IChoiceRestriction;

/**
 * Represents the choice of an Object
 */
public class ChoiceRestriction implements IChoiceRestriction {
	/**
	 * Choices keep insertion order and may hold duplicates. getChoices hands out this same list,
	 * so edits made through it change what check accepts.
	 */
	private List m_choices;
	
	/**
	 * Constructs a new instance
	 */
	public ChoiceRestriction() {
		m_choices = new ArrayList();
	}

	/**
	 * Checks if an object is matched by this Restriction
	 * @param newval Object to check
	 * @return true is returned if the value is one of the valid choices
	 * @see velsato.util.datatype.IRestriction#check(java.lang.Object)
	 */
	public boolean check(Object newval) {
		Iterator it = m_choices.iterator();
		while (it.hasNext()) {
			Object val = it.next();
			// Matching uses equals on the stored choice, so the type counts: a stored Long 1 does
			// not match an Integer 1.
			if (val.equals(newval)) return true;
		}
		return false;
	}
	
	/**
	 * Adds a choice to the restriction
	 * @param val new value to add
	 */
	public void addChoice(Object val) {
		m_choices.add(val);
	}
	
	/**
	 * Removes the specified value
	 * @param val value to remove.
	 */
	public void removeChoice(Object val) {
		m_choices.remove(val);
	}
	
	/**
	 * Returns the choices for this Restriction
	 * @return choices
	 * @see #addChoice(Object)
	 * @see #removeChoice(Object)
	 */
	public List getChoices() {
		return m_choices;
	}
}
