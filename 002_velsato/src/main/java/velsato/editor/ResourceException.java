package velsato.editor;

/**
 * A checked exception with an optional detail message.
 */
public final class ResourceException extends Exception {

    /** The serial version UID of this class. */
    private static final long serialVersionUID = -5708757119750807292L;

    /**
     * Constructs a new ResourceException with <code>null</code> as its detail
     * message.
     */
    public ResourceException() {
        // Leaves the detail message null, so getMessage() returns null.
        super();
    }

    /**
     * Constructs a new ResourceException with the specified detail message.
     * 
     * @param msg the detail message
     */
    public ResourceException(final String msg) {
        // The message may be null; it goes to Exception unchanged.
        super(msg);
    }

}
