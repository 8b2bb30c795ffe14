package velsato.tools.FontEdit;

/**
 * Parses String representation of processing modes.
 */
public final class ModeParser {

    /**
     * Converts a string to its mode value.
     * 
     * @param theString
     *            the String to convert
     * @return 2 for "discrete", 1 for "continous", otherwise 0
     */
    public static int parseMode(String theString) {
        // Matched exactly as spelled and case-sensitively; a null string throws
        // NullPointerException.
        if (theString.equals("discrete")) {
            return 2;
        } else if (theString.equals("continous")) {
            return 1;
        } else {
            return 0;
        }

    }
}
