package velsato.tools.MelodyEdit;

import java.util.regex.Pattern;

/**
 * A regular expression data type validator.
 * 
 */
public class PatternValidator implements NumberSet {

	/**
	 * The regular expression pattern.
	 * 
	 */
	private Pattern pattern;
	
	
	/**
	 * A null input counts as a match. Any other object is tested through its String.valueOf text,
	 * and the pattern must match that whole text.
	 */
	public final boolean matches(Object input) {
		if (input == null) {
			return true;
		}
		if (!pattern.matcher(String.valueOf(input)).matches()) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Sets the regular expression pattern.
	 * 
	 * @param expression A regular expression.
	 * 
	 * @throws DatatypeException If the expression is null or unparsable.
	 */
	public final void setPattern(String expression) throws DatatypeException {
		if (expression == null) {
			throw new DatatypeException("Invalid pattern specified!");
		}	
		try {
			// Any exception raised while compiling or trying the pattern is reported as
			// DatatypeException with the same message as a null expression.
			pattern = Pattern.compile(expression);
			@SuppressWarnings("unused")
			boolean b = pattern.matcher("test").matches();
		} catch (Exception e) {
			throw new DatatypeException("Invalid pattern specified!");
		}
	}
	
}
