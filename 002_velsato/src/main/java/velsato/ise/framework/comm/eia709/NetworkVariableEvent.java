package velsato.ise.framework.comm.eia709;

/**
 * Is delivered when a network variable is changed.
 */
public class NetworkVariableEvent
{
    /** value was changed */
    public static final int VALUE_CHANGED = 2;

    /** value was updated remotely */
    public static final int UPDATED_REMOTELY = 4;

    /** value was updated locally */
    public static final int UPDATED_LOCALLY = 8;

    /**
     * Matches either update source; every event built by setValue has exactly one of these bits
     * set.
     */
    public static final int UPDATED = (UPDATED_REMOTELY | UPDATED_LOCALLY);

    private Eia709NetworkVariable networkVariable;
    /**
     * A bit set. For example, 10 means a changed value written locally (2 | 8), and 4 means an
     * unchanged value received remotely.
     */
    private int type;

    /**
     * Creates a new instance of this class.
     *
     * @param networkVariable The network variable for which this event was fired.
     * @param type The event type.
     */
    public NetworkVariableEvent(Eia709NetworkVariable networkVariable, int type)
    {
        this.networkVariable = networkVariable;
        this.type = type;
    } // end NetworkVariableEvent

    /**
     * Returns the type of this event.
     * 
     * @return The type of this event.
     */
    public int getType()
    {
        return this.type;
    } // end getType

    /**
     * Returns the network variable for which this event was fired.
     * 
     * @return The network variable for which this event was fired.
     */
    public Eia709NetworkVariable getNetworkVariable()
    {
        return this.networkVariable;
    } // end getNetworkVariable
} // end NetworkVariableEvent
