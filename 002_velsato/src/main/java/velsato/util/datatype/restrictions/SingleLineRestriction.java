package velsato.util.datatype.restrictions;

import velsato.util.datatype.exceptions.InvalidRestrictionException;

/**
 * A restriction which only accepts values without line breaks.
 * 
 * <p>This class is an extension of the <code>PatternRestriction</code>. 
 * The pattern, which is used, is automatically set.</p>
 */
public class SingleLineRestriction extends PatternRestriction {
	public SingleLineRestriction() {
		try {
			// This accepts any text, including the empty one, that has no CR or LF. The fixed
			// pattern compiles, so the exception is ignored.
			setPattern("[^\\n\\r]*");
		} catch (InvalidRestrictionException ire) {}
	}
}
