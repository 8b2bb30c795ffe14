/*
 * Represents one network variable of an EIA-709 node: a fixed-length byte value plus a modifier
 * bit set that fixes its direction, service, priority and authentication. The constructor checks
 * its arguments, allocates a zeroed value buffer and registers the variable with its owning
 * Eia709Node, so a variable always belongs to a node. setValue copies new bytes in place, asks the
 * node to propagate outgoing variables and reports the result to the single listener as a
 * NetworkVariableEvent. poll and propagate hand the variable to the node, which reads the address,
 * selector and modifier set here to build bus messages.
 */
package velsato.ise.framework.comm.eia709;

import java.io.IOException;
import java.util.Arrays;

public class Eia709NetworkVariable
{
    /** is network variable value synchronous? */
    public static final int MOD_SYNC = 0x00;

    /** is network variable value pollable? */
    public static final int MOD_POLLED = 0x01;

    /** may network variable type be changed? */
    public static final int MOD_CHANGEABLE_TYPE = 0x02;

    /** can network variable be changed over the network? */
    public static final int MOD_CONST = 0x04;

    /** is network variable value saved in EEPROM? */
    public static final int MOD_EEPROM = 0x08;

    /** use unacknowledged service */
    public static final int MOD_SERVICE_UNACKD = 0x00;

    /** use unacknowledged repeated service */
    public static final int MOD_SERVICE_UNACKD_RPT = 0x10;

    /** use acknowledged service */
    public static final int MOD_SERVICE_ACKD = 0x20;

    /** bit mask for MOD_SERVICE */
    public static final int MASK_MOD_SERVICE = 0x30;

    /**
     * The CONFIG bits (0x40, 0x100, 0x400) lie outside MASK_MOD_SERVICE, MOD_PRIORITY and
     * MOD_AUTH, so Eia709Node ignores them when it picks service, priority and authentication; the
     * NONCONFIG values equal the plain defaults of 0.
     */
    public static final int MOD_SERVICE_NONCONFIG = MOD_SERVICE_UNACKD;

    public static final int MOD_SERVICE_CONFIG = 0x40;

    /** don't use priority */
    public static final int MOD_NONPRIORITY = 0x00;

    /** use priority */
    public static final int MOD_PRIORITY = 0x80;

    /** non-priority */
    public static final int MOD_PRIORITY_NONCONFIG = MOD_NONPRIORITY;

    public static final int MOD_PRIORITY_CONFIG = 0x100;

    /** unauthenticated */
    public static final int MOD_NONAUTH = 0x00;

    /** use authenticated service */
    public static final int MOD_AUTH = 0x200;

    public static final int MOD_AUTH_NONCONFIG = MOD_NONAUTH;

    public static final int MOD_AUTH_CONFIG = 0x400;

    /**
     * A single bit, so getDirection yields exactly MOD_DIR_OUTGOING (0) or MOD_DIR_INCOMING
     * (0x800).
     */
    public static final int MASK_MOD_DIR = 0x800;

    /** this network variable is outgoing */
    public static final int MOD_DIR_OUTGOING = 0x00;

    /** this network variable is incoming */
    public static final int MOD_DIR_INCOMING = 0x800;

    /**
     * The (byte) cast leaves each of these values unchanged because each is below 128.
     */
    public static final int TYPE_SNVT_TEMP = (byte)39;

    public static final int TYPE_SNVT_COLOR = (byte)70;
    public static final int TYPE_SNVT_FREQ_F = (byte)75;
    public static final int TYPE_SNVT_FREQ_HZ = (byte)76;
    public static final int TYPE_SNVT_SWITCH = (byte)95;

    /**
     * Null until setAddress; the node's poll, propagate and sendResponse need it to fill in the
     * destination.
     */
    private Eia709Address address;
    private int dataType;
    private String idString;
    private INetworkVariableListener listener;
    private int modifier;
    private Eia709Node node;
    /**
     * Stays -1 until setSelector; the node finds the target of an incoming message by this value.
     */
    private int selector;
    private String selfDescription;
    private int valueLength;

    /**
     * Allocated once as valueLength zero bytes; setValue copies into it, so its length never
     * changes. getValue hands out this array itself, and writes through it change the value
     * without an event.
     */
    private byte[] value;

    public Eia709NetworkVariable(
        Eia709Node node, String identifier, int dataType, int valueLength, int modifier)
    {
        this(node, identifier, dataType, valueLength, modifier, null);
    }

    /**
     * Checks node, identifier and length, then registers with the node as the last step, after
     * every field is set; dataType and modifier are taken as given.
     */
    public Eia709NetworkVariable(
        Eia709Node node,
        String identifier,
        int dataType,
        int valueLength,
        int modifier,
        String selfDescription)
    {
        this.node = node;
        if (null == node)
        {
            throw new NullPointerException();
        }

        if (identifier == null)
        {
            throw new NullPointerException("identifier must not be null");
        }

        if (valueLength < Eia709Constants.MIN_NV_VALUE_LENGTH || valueLength > Eia709Constants.MAX_NV_VALUE_LENGTH)
        {
            throw new IllegalArgumentException("selector must be between 1 and 227");
        }

        this.idString = identifier;
        this.dataType = dataType;
        this.valueLength = valueLength;
        this.modifier = modifier;

        this.selector = -1;

        if (selfDescription != null)
        {
            this.selfDescription = selfDescription;
        }
        else
        {
            this.selfDescription = null;
        }

        this.value = new byte[this.valueLength];

        // The index the node returns is its list position and is not kept here.
        this.node.addNetworkVariable(this);
    } // end Eia709NetworkVariable

    public Eia709Address getAddress()
    {
        return this.address;
    } // end getAddress

    public int getDataType()
    {
        return this.dataType;
    } // end getDataType

    public int getDirection()
    {
        return (this.modifier & MASK_MOD_DIR);
    } // end getDirection

    public String getIdString()
    {
        return this.idString;
    } // end getIdString

    public int getModifier()
    {
        return this.modifier;
    } // end getModifier

    public Eia709Node getNode()
    {
        return this.node;
    } // end getNode

    public int getSelector()
    {
        return this.selector;
    } // end getSelector

    public String getSelfDescription()
    {
        return this.selfDescription;
    } // end getSelfDescription

    public byte[] getValue()
    {
        return this.value;
    } // end getValue

    /**
     * Only one listener is held; setListener replaces it, and a null listener turns events off.
     */
    public void notifyListeners(NetworkVariableEvent event)
    {
        if (null != this.listener)
        {
            this.listener.networkVariableChanged(event);
        }
    } // end notifyListeners

    /**
     * The node accepts only incoming variables that have an address; the reply arrives later
     * through the node's polling thread.
     */
    public void poll()
        throws IOException
    {
        this.node.poll(this, true);
    } // end poll

    public void propagate()
        throws IOException
    {
        this.node.propagate(this, true);
    } // end propagate

    public void setAddress(Eia709Address address)
    {
        this.address = address;
    } // end setAddress

    public void setListener(INetworkVariableListener listener)
    {
        this.listener = listener;
    } // end setListener

    /**
     * Only the range is checked, not uniqueness; if two variables share a selector, the node's
     * lookup finds the one registered first.
     */
    public void setSelector(int selector)
    {
        if (selector < Eia709Constants.MIN_NV_SELECTOR || selector > Eia709Constants.MAX_NV_SELECTOR)
        {
            throw new IllegalArgumentException("selector must be between 1 and 16383");
        }

        this.selector = selector;
    } // end setSelector

    /**
     * A local update that also propagates.
     */
    public void setValue(byte[] value)
        throws IOException
    {
        setValue(value, true, true);
    } // end setValue

    /**
     * Rejects const variables, null and wrong-length values before touching state, then computes
     * the event, copies, propagates and notifies. Example: the same bytes set locally give
     * UPDATED_LOCALLY alone; different bytes from the bus give VALUE_CHANGED | UPDATED_REMOTELY.
     */
    public int setValue(byte[] value, boolean propagateChanges, boolean locallyUpdated)
        throws IOException
    {
        if ((this.modifier & MOD_CONST) != 0)
        {
            throw new IllegalArgumentException("network variable is const");
        }

        if (value == null)
        {
            throw new NullPointerException("value must not be null!");
        }

        if (value.length != this.value.length)
        {
            throw new IllegalArgumentException(
                "value has invalid length: " + value.length + " (expected " + this.value.length + ")");
        }

        int event = 0;
        // Compared before the copy, because afterwards both arrays hold the same bytes.
        if (Arrays.equals(this.value, value) == false)
        {
            event = NetworkVariableEvent.VALUE_CHANGED;
        }

        // Copying into the existing array keeps the caller's array apart from the stored value.
        System.arraycopy(value, 0, this.value, 0, value.length);

        // Only outgoing variables are sent, and only when propagateChanges is set. A missing
        // address throws after the copy, so the new value is kept but no event is fired.
        if ((this.modifier & MOD_DIR_INCOMING) == 0 && propagateChanges)
        {
            this.node.propagate(this, propagateChanges);
        }

        if (locallyUpdated)
        {
            event |= NetworkVariableEvent.UPDATED_LOCALLY;
        }
        else
        {
            event |= NetworkVariableEvent.UPDATED_REMOTELY;
        }

        // Sent on every accepted set, even when no byte changed; listeners can test VALUE_CHANGED
        // in the event.
        notifyListeners(new NetworkVariableEvent(this, event));
        return event;
    } // end setValue
} // end Eia709NetworkVariable
