package velsato.util.datatype.restrictions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import velsato.util.datatype.IRestriction;
import velsato.util.datatype.exceptions.InvalidRestrictionException;

/**
 * Represents the restriction to use a pattern like in regular expressions
 */
public class PatternRestriction implements IRestriction {
	private Pattern m_pattern;
	private String m_patternString;

	/**
	 * Checks if an object is matched by this Restriction
	 * @param newval Object to check
	 * @return true if the pattern is matched
	 * @see velsato.util.datatype.IRestriction#check(java.lang.Object)
	 */
	public boolean check(Object newval) {
		// Null always passes.
		if (newval == null) return true;
		// The value is turned into text with String.valueOf, and the whole text must match, not
		// just a part of it.
		Matcher m = m_pattern.matcher(String.valueOf(newval));
		if (!m.matches()) return false;
		return true;
	}

	/**
	 * Sets the Pattern for this Restriction.<br>
	 * After this restriction is set this new value has to match the object.
	 * 
	 * @param pattern new pattern
	 */
	public void setPattern(String pattern) throws InvalidRestrictionException {
		// setPattern must succeed before check is used, since check relies on the compiled
		// pattern.
		if (pattern == null)
			throw new InvalidRestrictionException("Invalid pattern specified!");

		try {
			// Any compile or match failure is turned into an InvalidRestrictionException. The
			// pattern string is only stored after the trial match on "test" has run.
			m_pattern = Pattern.compile(pattern);
			Matcher m = m_pattern.matcher("test");
			m.matches();
			m_patternString = pattern;
		} catch (Exception e) {
			throw new InvalidRestrictionException("Invalid pattern specified!");
		}
	}

	/**
	 * Gets the pattern which is defined be this Restriction
	 * @return pattern
	 */
	public String getPatternString() {
		return m_patternString;
	}
}
