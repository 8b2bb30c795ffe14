package velsato.ide;

/**
 *  Thrown when linking the classes logged errors (ClassWriter.linkClasses).
 */
public final class LinkErrorsException extends IdeException8 {
    /**
     * Create a generic <code>Exception</code>.
     */
    public LinkErrorsException() {
        super();
    }

    /**
     * Create an <code>Exception</code> with a detailed message.
     * @param message the detail message.
     */
    public LinkErrorsException( String message ) {
        // The message is passed unchanged to IdeException8.
        super( message );
    }
}
