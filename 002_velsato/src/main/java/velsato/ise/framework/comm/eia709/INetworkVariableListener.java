package velsato.ise.framework.comm.eia709;

/**
 * Interface for objects which want to be notified about changes in network variables.
 */
public interface INetworkVariableListener
{
    /**
     * Called when the value of a network variable has changed.
     * 
     * @param event Event object with information about the changed network variable.
     */
    void networkVariableChanged(NetworkVariableEvent event);
} // end INetworkVariableListener
