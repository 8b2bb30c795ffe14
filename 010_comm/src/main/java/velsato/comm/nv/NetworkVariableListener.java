package velsato.comm.nv;

import velsato.ise.framework.comm.eia709.INetworkVariableListener;

/**
 * Event types may combine flags, so check getType() with a mask.
 */
public interface NetworkVariableListener extends INetworkVariableListener {

    /**
     * Called to notify this listener of a network variable event.
     */
    public void networkVariableChanged(NetworkVariableEvent event);
}
