package velsato.comm.eia709;

import java.io.IOException;

import velsato.comm.nv.NetworkVariable;
import velsato.comm.nv.NetworkVariableEvent;
import velsato.comm.nv.NetworkVariableListener;
import velsato.io.ByteArrayInputStream;
import velsato.io.ByteArrayOutputStream;
import velsato.io.DataInputStream;
import velsato.io.DataOutputStream;
import velsato.ise.framework.comm.eia709.INetworkVariableListener;

/**
 * A LonWorks network variable.
 *
 * <p>One of the <code>MOD_SERVICE_X</code> flags must be passed to the
 * constructor.
 *
 * <p>In case of network variable modifiers, none, one or more of the following
 * flags may be passed to the constructor: <code>MOD_XXX</code>.
 *
 * <p><code>MOD_SERVICE</code> defaults to <code>MOD_SERVICE_UNACKD</code> and
 * must be specifically set to another service type.
 *
 * <p>In this implementation, network variables must have a length between
 * 1 and 227 bytes.
 * 
 */

public class Eia709NetworkVariable implements NetworkVariable {

    //-------------------------------------
    // constants
    //-------------------------------------

    /**
     * Network variable modifier flag: synchronized
     */

    public static final int MOD_SYNC = 0x00;

    /**
     * Network variable modifier flag: polled
     */

    public static final int MOD_POLLED = 0x01;

    /**
     * Network variable modifier flag: type changeable at runtime
     */

    public static final int MOD_CHANGEABLE_TYPE = 0x02;

    /**
     * Network variable modifier flag: constant
     */

    public static final int MOD_CONST = 0x04;

    /**
     * Network variable modifier flag: located in EEPROM
     */

    public static final int MOD_EEPROM = 0x08;

    /**
     * Network variable modifier flag: unacknowledged service
     */

    public static final int MOD_SERVICE_UNACKD = 0x00;

    /**
     * Network variable modifier flag: unacknowledged repeated service
     */

    public static final int MOD_SERVICE_UNACKD_RPT = 0x10;

    /**
     * Network variable modifier flag: acknowledged service
     */

    public static final int MOD_SERVICE_ACKD = 0x20;

    /**
     * Network variable modifier mask: service type
     */

    public static final int MASK_MOD_SERVICE = 0x30;

    /**
     * Network variable modifier flag: not part of configuration properties
     */

    public static final int MOD_SERVICE_NONCONFIG = 0x00;

    /**
     * Network variable modifier flag: part of configuration properties
     */

    public static final int MOD_SERVICE_CONFIG = 0x40;

    /**
     * Network variable modifier flag: not high priority
     */

    public static final int MOD_NONPRIORITY = 0x00;

    /**
     * Network variable modifier flag: highest priority
     */

    public static final int MOD_PRIORITY = 0x80;

    /**
     * Network variable modifier flag: not part of configuration properties
     */

    public static final int MOD_PRIORITY_NONCONFIG = 0x00;

    /**
     * Network variable modifier flag: part of configuration properties
     */

    public static final int MOD_PRIORITY_CONFIG = 0x100;

    /**
     * Network variable modifier flag: non authenticated
     */

    public static final int MOD_NONAUTH = 0x00;

    /**
     * Network variable modifier flag: authenticated
     */

    public static final int MOD_AUTH = 0x200;

    /**
     * Network variable modifier flag: not part of configuration properties
     */

    public static final int MOD_AUTH_NONCONFIG = 0x00;

    /**
     * Network variable modifier flag: part of configuration properties
     */

    public static final int MOD_AUTH_CONFIG = 0x400;

    /**
     * Network variable modifier mask: direction indicator
     */

    public static final int MASK_MOD_DIR = 0x800;

    /**
     * Network variable modifier flag: outgoing network variable
     */

    public static final int MOD_DIR_OUTGOING = 0x00;

    /**
     * Network variable modifier flag: incoming network variable
     */

    public static final int MOD_DIR_INCOMING = 0x800;

    /**
     * Network variable type for SNVT_temp
     */

    public static final int TYPE_SNVT_TEMP = 39;

    /**
     * Network variable type for SNVT_color
     */

    public static final int TYPE_SNVT_COLOR = 70;

    /**
     * Network variable type for SNVT_freq_f
     */

    public static final int TYPE_SNVT_FREQ_F = 75;

    /**
     * Network variable type for SNVT_freq_hz
     */

    public static final int TYPE_SNVT_FREQ_HZ = 76;

    /**
     * Network variable type for SNVT_switch
     */

    public static final int TYPE_SNVT_SWITCH = 95;


    //-------------------------------------
    // variables
    //-------------------------------------

    private velsato.ise.framework.comm.eia709.Eia709NetworkVariable m_backend;
    /**
     * Holds one listener, not a list. setListener replaces the previous one, and null turns
     * notification off.
     */
    private NetworkVariableListener m_listener;


    //-------------------------------------
    // constructor(s)
    //-------------------------------------

    /**
     * Constructs a new network variable
     *
     * @param node Indicates destination / origin node
     * @param identifier Network variable identifier
     * @param type Network variable type
     * @param size Network variable value length
     * @param modifier Network variable modifier flags
     *
     * @see #setValue
     * @see #setSelector
     */

    public Eia709NetworkVariable(Eia709Node node, String identifier,
            int type, int size, int modifier) {

        // The self description is optional and is null here.
        this(node, identifier, type, size, modifier, null);
    }

    /**
     * Constructs a new network variable
     *
     * @param node Indicates destination / origin node
     * @param identifier Network variable identifier
     * @param type Network variable type
     * @param size Network variable value length
     * @param modifier Network variable modifier flags
     * @param selfDescription Optional self description
     *
     * @see #setValue
     * @see #setSelector
     */

    public Eia709NetworkVariable(Eia709Node node, String identifier,
            int type, int size, int modifier, String selfDescription) {

        // parameter check

        if (node == null) {
            // Checked first because node.getBackend() is called further down.
            throw new NullPointerException();
        }

        if (identifier == null) {
            throw new NullPointerException("identifier must not be null");
        }

        // check parameters

        if (size < Eia709Constants.MIN_NV_VALUE_LENGTH || size > Eia709Constants.MAX_NV_VALUE_LENGTH) {
            // The message's limits 1 and 227 equal MIN_NV_VALUE_LENGTH and MAX_NV_VALUE_LENGTH (0xe3). Keep
            // both in step if either changes.
            throw new IllegalArgumentException("selector must be between 1 "
                + "and 227");
        }

        // create new object

        m_backend = new velsato.ise.framework.comm.eia709.
            Eia709NetworkVariable(node.getBackend(), identifier, type, size,
                modifier, selfDescription);

        // Installed once per variable. Backend change events are rewrapped with this object as
        // source and passed to whatever listener setListener has set at that moment.
        m_backend.setListener(new Listener(this));
    }


    //-------------------------------------
    // public methods
    //-------------------------------------

    /**
     * Returns the network variable address
     */

    public Eia709Address getAddress() {
        // Builds a new wrapper on each call, so two calls return distinct objects for the same
        // backend address.
        return new Eia709Address(m_backend.getAddress());
    }

    /**
     * Returns the middleware API representation of the network variable
     */

    protected velsato.ise.framework.comm.eia709.Eia709NetworkVariable
        getBackend() {
        return m_backend;
    }


    /**
     ** Returns a <code>DataInputStream</code> for this network variable
     ** for reading the contents of a network variable
     **/

    public DataInputStream getDataInputStream() {

        return DataInputStream.createDataInputStream(
                new ByteArrayInputStream(m_backend.getValue()), 0);
    }
    /**
     ** Returns a <code>DataOutputStream</code> for this network variable
     ** for writing the contents of a network variable
     **/

    public DataOutputStream getDataOutputStream() {

        return DataOutputStream.createDataOutputStream(
                new ByteArrayOutputStream(m_backend.getValue()), 0);
    }

    /**
     * Returns the data type of the network variable
     */

    public int getDataType() {
        return m_backend.getDataType();
    }

    /**
     * Returns the direction of the network variable
     */

    public int getDirection() {
        return m_backend.getDirection();
    }

    /**
     * Returns the network variable identifier string
     */

    public String getIdString() {
        return m_backend.getIdString();
    }

    /**
     * Returns the network variable modifier
     */

    public int getModifier() {
        return m_backend.getModifier();
    }

    /**
     * Returns the node that gets addresses and sends messages
     */

    public Eia709Node getNode() {
        // The wrapper comes from the conversion constructor, so it has no bus and no controllet
        // and stays applicationless. Its start() returns without doing anything.
        return new Eia709Node(m_backend.getNode());
    }

    /**
     * Returns the network variable selector
     */

    public int getSelector() {
        return m_backend.getSelector();
    }

    /**
     * Returns the self description
     */

    public String getSelfDescription() {
        return m_backend.getSelfDescription();
    }

    /**
     * Returns the current value of the network variable
     */

    public byte[] getValue() {
        return m_backend.getValue();
    }

    /**
     * Notifies all registered listeners
     */

    public void notifyListeners(NetworkVariableEvent event) {

        // Without a listener the event is dropped silently.
        if (null != m_listener) {
            m_listener.networkVariableChanged(event);
        }
    }

    /**
     * Polls the network variable by transmitting a request
     */

    public void poll() throws IOException {

        m_backend.poll();
    }

    /**
     * Propagates the network variable value
     */

    public void propagate() throws IOException {

        m_backend.propagate();
    }

    /**
     * Sets the network variable address
     */

    public void setAddress(Eia709Address address) {

        // address must be non-null, because getBackend() is called on it.
        m_backend.setAddress(address.getBackend());
    }

    /**
     ** Sets the <code>NetworkVariableListener</code> for this network variable
     **
     ** @param listener The listener of this network variable or null
     **/

    public void setListener(NetworkVariableListener listener) {

        m_listener = listener;
    }

    /**
     * Sets the network variable selector
     */

    public void setSelector(int selector) {

        // The valid range is 1..16383 (0x0001..0x3fff). Selector 0 is rejected.
        if (selector < Eia709Constants.MIN_NV_SELECTOR ||
            selector > Eia709Constants.MAX_NV_SELECTOR) {
            throw new IllegalArgumentException("selector must be between "
                + Eia709Constants.MIN_NV_SELECTOR + " and "
                + Eia709Constants.MAX_NV_SELECTOR);
        }

        m_backend.setSelector(selector);
    }

    /**
     * Sets the network variable value
     */

    public void setValue(byte[] value) throws IOException {

        int eventType;

        // The backend returns the event type that the notification carries. If it throws
        // IOException, no listener is notified.
        eventType = m_backend.setValue(value, true, true);

        // Notification runs synchronously on the caller's thread after the backend has accepted
        // the value.
        notifyListeners(new NetworkVariableEvent(this, eventType));
    }


    //-------------------------------------
    // internal methods
    //-------------------------------------

    /**
     * Private network variable listener class for the listener forwarding.
     */

    private class Listener implements INetworkVariableListener {

        /**
         * This is the source placed in forwarded events, so listeners see this API's variable
         * rather than the backend object.
         */
        private NetworkVariable m_variable;

        public Listener(NetworkVariable variable) {
            m_variable = variable;
        }

        public void networkVariableChanged(
            velsato.ise.framework.comm.eia709.NetworkVariableEvent event) {

            NetworkVariableEvent nvEvent;

            // Only the event type is carried over from the backend event.
            nvEvent = new NetworkVariableEvent(m_variable, event.getType());

            // This goes through the outer notifyListeners, so a null listener drops the event.
            notifyListeners(nvEvent);
        }
    }
}
