package velsato.ide;

/**
 * Interface for handling of editor events.
 */
public abstract interface EditorListener
{
    /**
     * Handles an communication event.
     * @param event The thrown event
     */
    public abstract void handleEvent(CommListener event);


    /**
     * Called by the editors for handling of a key press event.
     * @param key The pressed key
     */
    public abstract void handleKey(char key);


    /**
     * Called for handling of any other editor action.
     */
    public abstract void handleAction();
}
