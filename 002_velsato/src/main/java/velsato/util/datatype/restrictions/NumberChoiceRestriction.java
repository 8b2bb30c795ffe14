package velsato.util.datatype.restrictions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.util.datatype.IChoiceRestriction;

/**
 * Represents the choice of a <b>numeric</b> value
 */
public class NumberChoiceRestriction implements IChoiceRestriction {
	private List m_choices;
	
	/**
	 * Constructs a new instance
	 */
	public NumberChoiceRestriction() {
		m_choices = new ArrayList();
	}

	/**
	 * @see velsato.util.datatype.IRestriction#check(java.lang.Object)
	 */
	public boolean check(Object newval) {
		Iterator it = m_choices.iterator();
		while (it.hasNext()) {
			Number val = (Number)it.next();
			if (newval instanceof Number && val.equals(new Double(((Number)newval).doubleValue()))) return true;
		}
		return false;
	}
	
	/**
	 * Adds a choice to the restriction
	 * @param val new value to add
	 */
	public void addChoice(Number val) {
		// Every choice is stored as a Double. Example: addChoice of Integer 3 stores 3.0, and
		// check converts its argument the same way, so check of Integer 3 matches it.
		m_choices.add(new Double(val.doubleValue()));
	}
	
	/**
	 * Removes the choice <code>val</code> from this Restriction
	 * @param val
	 */
	public void removeChoice(Number val) {
		// Removal converts the same way, so removeChoice of Long 3 removes the stored 3.0.
		m_choices.remove(new Double(val.doubleValue()));
	}
	
	/**
	 * @see velsato.util.datatype.IChoiceRestriction#getChoices()
	 */
	public List getChoices() {
		return m_choices;
	}
}
