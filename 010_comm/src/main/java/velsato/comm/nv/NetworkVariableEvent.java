/*
 * Pairs a network variable with an integer event type code; instances are what notifyListeners
 * passes on to listeners.
 */
package velsato.comm.nv;

public class NetworkVariableEvent {

    /**
     * The type codes are distinct powers of two, so each occupies its own bit.
     */
    public static final int VALUE_CHANGED = 2;
    
    public static final int UPDATED_REMOTELY = 4;
    
    public static final int UPDATED_LOCALLY = 8;
    
    /**
     * Equals 4 | 8 = 12, the bitwise union of the remote and local update flags.
     */
    public static final int UPDATED = UPDATED_REMOTELY | UPDATED_LOCALLY;
    
    private NetworkVariable m_networkVariable;
    
    private int m_type;

    public NetworkVariableEvent(NetworkVariable stream, int type)
    {
	m_networkVariable = stream;
	m_type = type;
    }

    public NetworkVariable getNetworkVariable()
    {
	return m_networkVariable;
    }

    public int getType()
    {
	return m_type;
    }

}
