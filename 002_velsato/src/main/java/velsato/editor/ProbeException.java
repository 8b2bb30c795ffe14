package velsato.editor;

/**
 * A checked exception with an optional detail message.
 */
public final class ProbeException extends Exception {

    /** The serial version UID of this class. */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a new ProbeException with <code>null</code> as its detail
     * message.
     */
    public ProbeException() {
        // getMessage() returns null for an exception built this way.
        super();
    }

    /**
     * Constructs a new ProbeException with the specified detail message.
     * 
     * @param msg the detail message
     */
    public ProbeException(final String msg) {
        // msg is passed on as given, null included.
        super(msg);
    }
}
