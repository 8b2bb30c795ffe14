package velsato.editor;

/**
 * Listener interface to realize the observer pattern for exceptions
 */
public interface ExceptionListener {

    /**
     * The callback carries no exception. It only signals that exceptions occurred.
     */
    public abstract void newExceptionsOccured();

}
