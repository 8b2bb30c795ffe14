package velsato.tools.PictureEdit;

/**
 * Class to register listeners.
 *
 */
public final class ListenerRegistry {

    /**
     * List of all listeners.
     */
    private NodeList listeners;
    
    /**
     * Creates an empty registry.
     */
    public ListenerRegistry(String ME) {
        listeners = new NodeList();
    }

    /**
     * Adds a listener.
     *
     * @param receiver
     */
    public final void addListener(PropertyEntry receiver) {
        // Listeners are appended in call order. Duplicates are not checked here.
        listeners.add(receiver);
    }

}
