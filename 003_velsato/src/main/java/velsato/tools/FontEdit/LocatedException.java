package velsato.tools.FontEdit;

/**
 * A LocatedException is a non-recoverable runtime problem in a context with a
 * line and column information.
 */
public final class LocatedException
        extends RuntimeException {
    /**
     * The detail message
     */
    private String message;

    /**
     * Constructor for the LocatedException.
     *
     * @param msg the detail message
     * @param line the line number of the location
     * @param col the column number of the location
     */
    public LocatedException(String msg, int line, int col) {
        // For example, "bad", 3, 7 gives "bad @[3,7] in ". append adds the context after "in ".
        message = msg + " @[" + line + "," + col + "] in ";
    }

    /**
     * Append string to the message.
     */
    public final void append(String str) {
        message = message + str;
    }

    /**
     * Returns the exception's message.
     */
    @Override
    public final String getMessage() {
        return message;
    }
}
