package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

/**
 * Detailed exception with an integer error code. Only the (message, errorCode) constructor sets
 * the code; all other constructors leave it at 0.
 */
public final class ErrorCodeException extends AbstractDetailedException
{
    // // // // // // // // // // // Members for data // // // // // // // // // // //

    private static final long serialVersionUID = 8458021729483476280L;

    /** The error code, 0 if unspecified */
    public int errorCode = 0;

    // // // // // // // // // // // Constructors // // // // // // // // // // //

    /**
     * Creates a new ErrorCodeException with null as its detail message.
     */
    public ErrorCodeException()
    {
        super();
    }

    /**
     * Creates a new ErrorCodeException with the specified detail message.
     *
     * @param message the detail message
     */
    public ErrorCodeException(String message)
    {
        super(message);
    }

    /**
     * Creates a new ErrorCodeException with the specified detail message and
     * error code value
     *
     * @param message the detail message
     * @param errorCode the error code
     */
    public ErrorCodeException(String message, int errorCode)
    {
        super(message);
        // The field is public, so callers can still change the code after construction.
        this.errorCode = errorCode;
    }

    /**
     * Creates a new ErrorCodeException with the specified detail message and
     * cause.  <p>Note that the detail message associated with <code>cause</code>
     * is <i>not</i> automatically incorporated into this exception's detail
     * message.
     *
     * @param message the detail message
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ErrorCodeException(
        String message,
        Throwable cause)
    {
        // Constructors with a cause never copy an error code from it, even when the cause is
        // itself an ErrorCodeException.
        super(message, cause);
    }

    /**
     * Creates a new ErrorCodeException with the specified cause and a detail message of (cause==null ? null : cause.toString())
     * (which typically contains the class and detail message of cause).
     * This constructor is useful for exceptions that are little more than wrappers for other throwables,
     * so their cause is the only necessary message.
     *
     * @param cause the cause (which is saved for later retrieval by the {@link #getCause()} method).
     * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ErrorCodeException(Throwable cause)
    {
        super(cause);
    }

}
