package velsato.tools.FontEdit;

/**
 * Runtime exception that keeps the Throwable that caused it.
 */
public final class ChainedException extends RuntimeException {

    /** Caused {@link Throwable} for this throwable. */
    public Throwable cause;

    /** The public constructor. */
    public ChainedException() {
        super();
        // With no cause, getCause returns null.
        this.cause = null;
    }

    /**
     * The public constructor.
     * 
     * @param message for this throwable.
     * @param cause Throwable this throwable.
     */
    public ChainedException(String message, Throwable cause) {
        // The cause's text is appended to the message, so ("load failed", e) gives "load failed
        // (Caused by " + e + ")".
        super( message + " (Caused by " + cause + ")" );
        this.cause = cause;
    }

    /**
     * The public constructor.
     * 
     * @param cause Throwable this throwable.
     */
    public ChainedException(Throwable cause) {
        // A null cause produces the message "null (Caused by null)".
        this( (cause == null ? null : cause.toString() ), cause );
    }

    /**
     * Get cause Throwable for this Throwable.
     * 
     * @return the preceding Throwable in the chain.
     */
    public final Throwable getCause() {
        // Returns the field set by the constructors in place of Throwable's own cause.
        return (cause);
    }
}
