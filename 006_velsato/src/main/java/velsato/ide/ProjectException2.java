package velsato.ide;

/**
 *  A class that represents a data model exception.
 */
public final class ProjectException2 extends IdeException8 {
    /**
     * Create a generic <code>Exception</code>.
     */
    public ProjectException2() {
        super();
    }

    /**
     * Create an <code>Exception</code> with a detailed message.
     * @param message the detail message.
     */
    public ProjectException2( String message ) {
        // The message is passed unchanged to IdeException8.
        super( message );
    }
}
