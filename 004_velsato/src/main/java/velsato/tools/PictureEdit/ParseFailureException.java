package velsato.tools.PictureEdit;

/**
 * Thrown when a call to a parser fails.
 */
public final class ParseFailureException extends Exception {

    /**
     * Declared explicitly so the serialized form does not rely on a computed default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new instance of the ParseFailureException with undefined
     * message.
     */
    public ParseFailureException() {
    }

    /**
     * Creates a new instance of the ParseFailureException with the given
     * message.
     */
    public ParseFailureException(String message) {
        super(message);
    }
}
