/*
 * Declares a variable exchanged over the network that holds a byte-array value, with a listener
 * setter, event notification, stream access, and poll and propagate operations that can throw
 * IOException.
 */
package velsato.comm.nv;

import java.io.IOException;

import velsato.io.DataInputStream;
import velsato.io.DataOutputStream;

public interface NetworkVariable
{
    public void setListener(NetworkVariableListener listener);

    public void setValue(byte[] value) throws IOException;

    public byte[] getValue();

    public void notifyListeners(NetworkVariableEvent event);

    public DataInputStream getDataInputStream();
    public DataOutputStream getDataOutputStream();

    public void poll() throws IOException;

    public void propagate() throws IOException;    
}
