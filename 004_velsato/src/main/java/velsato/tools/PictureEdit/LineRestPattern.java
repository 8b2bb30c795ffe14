package velsato.tools.PictureEdit;

/**
 * Pattern to parse the rest of a line, anything but
 * line terminating characters.
 */
public final class LineRestPattern extends PatternValidator {
	
    public LineRestPattern() {
        super();
        try {
        	// Matches any run, even an empty one, of characters other than CR and LF.
        	setPattern("[^\\n\\r]*");
        }
        catch(InvalidRangeException e) {
        }
    }
}
