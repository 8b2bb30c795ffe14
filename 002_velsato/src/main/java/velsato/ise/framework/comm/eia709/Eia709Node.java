/*
 * Models a node on an EIA-709 bus that holds network variables, group memberships and its own
 * domain, subnet and node address. A background thread started by the constructor polls the bus
 * for message maps. It wraps each map in an Eia709Message or a network-variable message and hands
 * it to handleMessage, which filters by address and then answers a poll with a variable's value or
 * stores an incoming value. In the other direction, poll, propagate and sendResponse build a
 * message from a variable's address, selector and modifier and send its map through the bus. A
 * controllet program is attached once with setControllet and then driven through the state codes
 * by start and stop.
 */
package velsato.ise.framework.comm.eia709;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node on an EIA-709 bus.
 */
public class Eia709Node
{
    /**
     * Only the group ID is kept; addGroupMembership checks size and member number but stores
     * neither, and isMemberOfGroup compares only this field.
     */
    private static class GroupMembership
    {
        // group ID
        public int groupId;
    } // end GroupMembership

    /**
     * Message carrying a network variable.
     */
    abstract static class Eia709NvMessage extends Eia709Message
    {
        Eia709NvMessage()
        {
            super();
        } // end Eia709NvMessage

        /**
         * The header comes from the bus map through Eia709Message(Map); the polling thread's
         * subclass then reads the variable fields from the same map.
         */
        Eia709NvMessage(Map map)
        {
            super(map);
        } // end Eia709NvMessage

        /**
         * handleMessage looks up the target variable by this selector; being of this type is the
         * only thing that marks a message as carrying a network variable.
         */
        public abstract int getSelector();

        public abstract byte[] getValue();
    } // end Eia709NvMessage

    private List addresses = new ArrayList();
    private IEia709Bus bus;
    private byte[] domain;
    /**
     * Copy-on-write lists, because the polling thread iterates memberships and variables in
     * handleMessage while other threads may add to them; each iteration works on a snapshot, so an
     * add made during a lookup shows up only in later lookups.
     */
    private List groupMemberships = new CopyOnWriteArrayList();
    private List networkVariables = new CopyOnWriteArrayList();
    private byte[] neuronId;
    /**
     * Stays -1 until setNodeAddress; handleMessage compares destinations against it and subnet, so
     * before then subnet- and node-addressed messages match only a destination of -1.
     */
    private int nodeAddress = -1;
    private IEia709Controllet controllet;
    // 3: no controllet, 2: configured, 4: started, 6: stopped
    private int state = 3;
    private int subnet = -1;

    private Thread pollingThread;

    public Eia709Node(byte[] neuronId, IEia709Bus bus)
    {
        if (null == neuronId)
        {
            throw new NullPointerException("neuron ID must not be null");
        }

        if (neuronId.length != Eia709Constants.NEURON_ID_LENGTH)
        {
            throw new IllegalArgumentException("neuron ID must contain 6 bytes");
        }

        this.bus = bus;
        this.neuronId = neuronId;

        // create polling thread
        pollingThread = new Thread()
        {
            private boolean running = true;
            // Milliseconds slept after the first empty poll before the bus is polled one more
            // time.
            private int pollInterval = 50;
            {
                setName("Eia709Node Polling");
            }

            public void run()
            {
                // set after the first empty poll; a second empty poll ends the thread
                boolean stop = false;

                // stop is cleared when a message arrives, so only two empty polls in a row end
                // the thread. An interrupt during the sleep also
                // ends it.
                while (running)
                {
                    // A null map counts as an empty poll; each non-null map is handled on this
                    // thread before the next poll.
                    Map map = getBus(Eia709Node.this).poll();
                    if (map != null)
                    {
                        stop = false;
                        // Every map must carry an Integer under "code"; code 1 marks a
                        // network-variable message, and any other code is passed on as a plain
                        // Eia709Message.
                        int code = ((Integer)map.get("code")).intValue();
                        if (code == 1)
                        {
                            // If the selector or type key is missing, unboxing throws; the
                            // exception leaves run and ends this thread.
                            Eia709NvMessage nvMessage = new Eia709NvMessage(map)
                            {
                                public int m_dataType;
                                public String m_id;
                                public int m_selector;
                                public byte[] m_value;
                                {
                                    // The header is read in Eia709Message(Map); the
                                    // variable's part under the keys toMap() writes.
                                    m_selector = ((Integer) map.get("selector")).intValue();
                                    m_value = (byte[]) map.get("value");
                                    m_id = (String) map.get("id");
                                    m_dataType = ((Integer) map.get("type")).intValue();
                                } // end constructor

                                public int getSelector()
                                {
                                    return m_selector;
                                } // end getSelector

                                public byte[] getValue()
                                {
                                    return m_value;
                                } // end getValue

                                public void setSelector(int selector)
                                {
                                    m_selector = selector;
                                } // end setSelector

                                public void setValue(byte[] value)
                                {
                                    m_value = value;
                                } // end setValue

                                public Map toMap()
                                {
                                    Map map = super.toMap();
                                    map.put("selector", new Integer(m_selector));
                                    map.put("value", m_value);
                                    map.put("id", m_id);
                                    map.put("type", new Integer(m_dataType));
                                    map.put("code", new Integer(1));
                                    return map;
                                } // end toMap
                            }; // end anonymous nv message

                            Eia709Node.dispatchMessage(Eia709Node.this, nvMessage);
                        }
                        else
                        {
                            Eia709Node.dispatchMessage(
                                Eia709Node.this,
                                new Eia709Message(map));
                        } 
                    }
                    else
                    {
                        if (stop)
                        {
                            running = false;
                        }
                        else
                        {
                            stop = true;
                            try
                            {
                                Thread.sleep(pollInterval);
                            }
                            catch (InterruptedException ie)
                            {
                                running = false;
                            }
                        } 
                    } 
                } // end while
            } // end run
            public void stopPolling()
            {
                running = false;
            } // end stopPolling
        }; // end thread
        // Started before the constructor returns, so handleMessage may run while the node's
        // address, domain and controllet are still unset.
        pollingThread.start();
    } // end Eia709Node

    /**
     * Adds an address, returning its index.
     *
     * @param  address
     * @return The index of the new address.
     */
    public int addAddress(Eia709Address address)
    {
        // The index is the list size before the add, so indices run 0, 1, 2 in call order; the
        // same address added twice gets two indices.
        int index = this.addresses.size();
        this.addresses.add(address);
        return index;
    } // end addAddress

    /**
     * Adds a group membership.
     *
     * @param   groupId
     * @param   groupSize
     * @param   member
     */
    public void addGroupMembership(int groupId, int groupSize, int member)
    {
        if (groupId < Eia709Constants.MIN_GROUP_ID || groupId > Eia709Constants.MAX_GROUP_ID)
        {
            throw new IllegalArgumentException("groupId must be between 0 and 255");
        }

        if (groupSize < Eia709Constants.MIN_GROUP_SIZE || groupSize > Eia709Constants.MAX_GROUP_SIZE)
        {
            throw new IllegalArgumentException("groupSize must be between 1 and 63");
        }

        // Valid member numbers run from MIN_GROUP_MEMBER_ID to MIN_GROUP_MEMBER_ID + groupSize -
        // 1.
        if (member < Eia709Constants.MIN_GROUP_MEMBER_ID || member >= groupSize + Eia709Constants.MIN_GROUP_MEMBER_ID)
        {
            throw new IllegalArgumentException("groupSize must be between 0 and " + (groupSize + Eia709Constants.MIN_GROUP_MEMBER_ID));
        }

        // A repeated group ID is stored again; isMemberOfGroup still just answers true.
        GroupMembership groupMembership = new GroupMembership();
        groupMembership.groupId = groupId;

        this.groupMemberships.add(groupMembership);
    } // end addGroupMembership

    /**
     * Adds a network variable and returns its ID.
     *
     * @param   networkVariable
     * @return  The ID of the new network variable.
     */
    public int addNetworkVariable(Eia709NetworkVariable networkVariable)
    {
        // Called from the Eia709NetworkVariable constructor; the index is the registration
        // position and is unrelated to the selector.
        int index = this.networkVariables.size();
        this.networkVariables.add(networkVariable);
        return index;
    } // end addNetworkVariable

    /**
     * Returns the domain of this node.
     *
     * @return  The domain.
     */
    public byte[] getDomain()
    {
        return this.domain;
    } // end getDomain

    /**
     * Returns a network variable for a given selector.
     *
     * @param   selector
     * @return  The network variable.
     */
    public Eia709NetworkVariable getNetworkVariableBySelector(int selector)
    {
        // Linear scan in registration order; the first match wins, and null comes back when
        // nothing matches. Variables without a selector carry -1, so a selector of -1 would match
        // the first of them.
        Iterator i = this.networkVariables.iterator();
        while (i.hasNext())
        {
            Eia709NetworkVariable networkVariable = (Eia709NetworkVariable)i.next();

            if (networkVariable.getSelector() == selector)
            {
                return networkVariable;
            }
        }

        return null;
    } // end getNetworkVariableBySelector

    /**
     * Returns the neuron ID.
     *
     * @return  The neuron ID.
     */
    public byte[] getNeuronId()
    {
        return this.neuronId;
    } // end getNeuronId

    /**
     * Returns the node address.
     *
     * @return (int) The node address.
     */
    public int getNodeAddress()
    {
        return this.nodeAddress;
    } // end getNodeAddress

    /**
     * Returns the subnet number.
     *
     * @return (int) The subnet number.
     */
    public int getSubnet()
    {
        return this.subnet;
    } // end getSubnet

    /**
     * Indicates if this node is a member of a specific group.
     *
     * @param   groupId
     * @return  <code>true</code> if this node is a member of a specific group.
     */
    public boolean isMemberOfGroup(int groupId)
    {
        Iterator i = this.groupMemberships.iterator();
        while (i.hasNext())
        {
            GroupMembership membership = (GroupMembership)i.next();
            if (membership.groupId == groupId)
            {
                return true;
            }
        }

        return false;
    } // end isMemberOfGroup

    /**
     * Runs on the polling thread. It first drops messages not addressed to this node, then acts
     * only on network-variable messages whose selector names one of its variables.
     */
    private void handleMessage(Eia709Message message)
    {
        switch (message.getAddressType())
        {
        // Address type 0 is accepted only when the destination subnet equals this node's subnet
        // and is not 0. Example: a node on subnet 5 takes a message for subnet 5 and drops one for
        // subnet 0 or 6.
        case 0 :
            if (subnet != message.getDstSubnet()
                || message.getDstSubnet() == 0)
            {
                return;
            }
            break;
        // Type 16 is accepted when this node holds a membership for the destination group.
        case 16 :
            if (!isMemberOfGroup(message.getDstGroup()))
            {
                return;
            }
            break;
        // Type 32 needs both subnet and node address to equal this node's.
        case 32 :
            if (subnet != message.getDstSubnet()
                || nodeAddress != message.getDstNode())
            {
                return;
            }
            break;
        // Any other address type is ignored.
        default :
            return;
        } 

        if (message
            instanceof Eia709NvMessage)
        {
            Eia709NvMessage nvMessage = (Eia709NvMessage)message;

            Eia709NetworkVariable networkVariable = this.getNetworkVariableBySelector(
                nvMessage.getSelector());
            if (null == networkVariable)
            {
                return;
            }

            // handle special messages
            switch (message.getService())
            {
            // Service 48 is what poll sends for an incoming variable; the node that owns the
            // matching outgoing variable answers with its current value through sendResponse.
            case 48 :
                // do we have an outgoing network variable?
                if (networkVariable.getDirection() == Eia709NetworkVariable.MOD_DIR_OUTGOING)
                {
                    try
                    {
                        // send response message
                        sendResponse(networkVariable);
                    }
                    catch (IOException ioe)
                    {
                        // Send failures are printed and dropped, so the polling loop keeps
                        // running.
                        ioe.printStackTrace();
                    }
                }
                break;
            default :
                // do we have an incoming network variable?
                if (networkVariable.getDirection() == Eia709NetworkVariable.MOD_DIR_INCOMING)
                {
                    try
                    {
                        networkVariable.setValue(nvMessage.getValue(), true, false);
                    }
                    catch (IOException ioe)
                    {
                        ioe.printStackTrace();
                    }
                }
                break;
            } // end switch
        }
        else
        {
            // Non-variable messages that passed the address filter are only reported on standard
            // output.
            System.out.println("unsupported message type");
        } 
    } // end handleMessage

    /**
     * Polls value of a network variable.
     *
     * @param   networkVariable The network variable to poll.
     * @param   sync            Not used.
     * @exception IOException if an I/O error occurs.
     */
    public void poll(Eia709NetworkVariable networkVariable, boolean sync)
        throws IOException
    {
        // is the network variable incoming?
        if ((networkVariable.getModifier() & Eia709NetworkVariable.MOD_DIR_INCOMING)
            == Eia709NetworkVariable.MOD_DIR_INCOMING)
        {
            // Only an incoming variable that has an address can be polled; an outgoing variable or
            // one without an address raises IOException and sends nothing.
            if (networkVariable.getAddress() != null)
            {
                // Fills the header: source fields come from the owning node, destination fields
                // from the variable's address according to its address type.
                Eia709NvMessage message = new Eia709NvMessage()
                {
                    public int m_dataType;
                    public String m_id;
                    public int m_selector;
                    public byte[] m_value;
                    {
                        Eia709Node node = networkVariable.getNode();
                        Eia709Address address = networkVariable.getAddress();
                        if (null == address)
                        {
                            throw new IllegalArgumentException(
                                "network variable \""
                                    + networkVariable.getIdString()
                                    + "\" has no target address");
                        }

                        m_domain = node.getDomain();
                        m_srcSubnet = node.getSubnet();
                        m_srcNode = node.getNodeAddress();
                        m_srcId = node.getNeuronId();

                        // Address types other than 0, 16 and 32 match no case and leave the
                        // destination fields untouched.
                        switch (address.getAddressType())
                        {
                        case 0 :
                            m_addressType = 0;
                            m_dstSubnet = address.getDstSubnet();
                            m_dstNode = -1;
                            m_dstGroup = -1;
                            break;
                        case 16 :
                            m_addressType = 16;
                            m_dstSubnet = -1;
                            m_dstNode = -1;
                            m_dstGroup = address.getDstGroup();
                            break;
                        case 32 :
                            m_addressType = 32;
                            m_dstSubnet = address.getDstSubnet();
                            m_dstNode = address.getDstNode();
                            m_dstGroup = -1;
                            break;
                        } 

                        // Priority and authentication are read from their own bits only; the
                        // matching CONFIG bits have no effect here.
                        m_priority = (networkVariable.getModifier() & Eia709NetworkVariable.MOD_PRIORITY) != 0;
                        m_auth = (networkVariable.getModifier() & Eia709NetworkVariable.MOD_AUTH) != 0;

                        m_selector = networkVariable.getSelector();

                        // A polled variable is incoming, so this branch is skipped: the message
                        // gets service 48 and no value, which asks the owner for its value.
                        if ((networkVariable.getDirection() & Eia709NetworkVariable.MASK_MOD_DIR)
                            == Eia709NetworkVariable.MOD_DIR_OUTGOING)
                        {
                            switch (networkVariable.getModifier() & Eia709NetworkVariable.MASK_MOD_SERVICE)
                            {
                            case Eia709NetworkVariable.MOD_SERVICE_ACKD :
                                m_service = 0;
                                break;
                            case Eia709NetworkVariable.MOD_SERVICE_UNACKD_RPT :
                                m_service = 16;
                                break;
                            case Eia709NetworkVariable.MOD_SERVICE_UNACKD :
                            default :
                                m_service = 32;
                                break;
                            } 

                            m_value = networkVariable.getValue();
                        }
                        else
                        {
                            m_service = 48;
                        } 

                        m_dataType = networkVariable.getDataType();
                        m_id = networkVariable.getIdString();
                    } // end constructor

                    public int getSelector()
                    {
                        return m_selector;
                    } // end getSelector

                    public byte[] getValue()
                    {
                        return m_value;
                    } // end getValue

                    public void setSelector(int selector)
                    {
                        m_selector = selector;
                    } // end setSelector

                    public void setValue(byte[] value)
                    {
                        m_value = value;
                    } // end setValue

                    // Writes the variable fields under the keys the polling loop reads back, with
                    // code 1, so a node receiving this map rebuilds it as a network-variable
                    // message.
                    public Map toMap()
                    {
                        Map map = super.toMap();
                        map.put("selector", new Integer(m_selector));
                        map.put("value", m_value);
                        map.put("id", m_id);
                        map.put("type", new Integer(m_dataType));
                        map.put("code", new Integer(1));
                        return map;
                    } // end toMap
                }; // end nv message

                // send message
                sendMessage(message);
            }
            else
            {
                throw new IOException(
                    "network variable \""
                        + networkVariable.getIdString()
                        + "\" has no address");
            } // end else
        }
        else
        {
            throw new IOException(
                "network variable \""
                    + networkVariable.getIdString()
                    + "\" is outgoing");
        } 
    } // end poll

    /**
     * Propagates (sends) a network variable.
     *
     * @param   networkVariable The network variable to propagate.
     * @param   sync            Not used.
     * @exception IOException if an I/O error occurs.
     */
    public void propagate(Eia709NetworkVariable networkVariable, boolean sync)
        throws IOException
    {
        // is the network variable outgoing?
        if ((networkVariable.getModifier() & Eia709NetworkVariable.MOD_DIR_INCOMING)
            == Eia709NetworkVariable.MOD_DIR_OUTGOING)
        {
            // do we have a unpolled network variable?
            if ((networkVariable.getModifier() & Eia709NetworkVariable.MOD_POLLED)
                == 0)
            {
                // Only outgoing variables without MOD_POLLED reach here; the message is sent at
                // once to the variable's address.
                Eia709NvMessage message = new Eia709NvMessage()
                {
                    public int m_dataType;
                    public String m_id;
                    public int m_selector;
                    public byte[] m_value;
                    {
                        Eia709Node node = networkVariable.getNode();
        
                        Eia709Address address = networkVariable.getAddress();
                        // A missing address surfaces as IllegalArgumentException from building the
                        // message, not as the IOException this method declares.
                        if (null == address)
                        {
                            throw new IllegalArgumentException(
                                "network variable \""
                                    + networkVariable.getIdString()
                                    + "\" has no target address");
                        }
        
                        m_domain = node.getDomain();
                        m_srcSubnet = node.getSubnet();
                        m_srcNode = node.getNodeAddress();
                        m_srcId = node.getNeuronId();
        
                        switch (address.getAddressType())
                        {
                        case 0 :
                            m_addressType = 0;
                            m_dstSubnet = address.getDstSubnet();
                            m_dstNode = -1;
                            m_dstGroup = -1;
                            break;
                        case 16 :
                            m_addressType = 16;
                            m_dstSubnet = -1;
                            m_dstNode = -1;
                            m_dstGroup = address.getDstGroup();
                            break;
                        case 32 :
                            m_addressType = 32;
                            m_dstSubnet = address.getDstSubnet();
                            m_dstNode = address.getDstNode();
                            m_dstGroup = -1;
                            break;
                        } 
        
                        m_priority = (networkVariable.getModifier() & Eia709NetworkVariable.MOD_PRIORITY) != 0;
                        m_auth = (networkVariable.getModifier() & Eia709NetworkVariable.MOD_AUTH) != 0;
        
                        m_selector = networkVariable.getSelector();
        
                        // Always true here because propagate has already checked the direction, so
                        // the service comes from the modifier and the value is attached.
                        if ((networkVariable.getDirection() & Eia709NetworkVariable.MASK_MOD_DIR)
                            == Eia709NetworkVariable.MOD_DIR_OUTGOING)
                        {
                            // The two service bits pick the service code: ACKD (0x20) gives 0,
                            // UNACKD_RPT (0x10) gives 16, and UNACKD (0x00) or both bits set
                            // (0x30) give 32. Example: modifier 0x21 masks to 0x20 and gives 0.
                            switch (networkVariable.getModifier() & Eia709NetworkVariable.MASK_MOD_SERVICE)
                            {
                            case Eia709NetworkVariable.MOD_SERVICE_ACKD :
                                m_service = 0;
                                break;
                            case Eia709NetworkVariable.MOD_SERVICE_UNACKD_RPT :
                                m_service = 16;
                                break;
                            case Eia709NetworkVariable.MOD_SERVICE_UNACKD :
                            default :
                                m_service = 32;
                                break;
                            } // end switch
        
                            // The message holds the variable's own value array, not a copy.
                            m_value = networkVariable.getValue();
                        }
                        else
                        {
                            m_service = 48;
                        } // end else
        
                        m_dataType = networkVariable.getDataType();
                        m_id = networkVariable.getIdString();
                    } // end constructor
        
                    public int getSelector()
                    {
                        return m_selector;
                    } // end getSelector
        
                    public byte[] getValue()
                    {
                        return m_value;
                    } // end getValue
        
                    public void setSelector(int selector)
                    {
                        m_selector = selector;
                    } // end setSelector
        
                    public void setValue(byte[] value)
                    {
                        m_value = value;
                    } // end setValue
        
                    public Map toMap()
                    {
                        Map map = super.toMap();
                        map.put("selector", new Integer(m_selector));
                        map.put("value", m_value);
                        map.put("id", m_id);
                        map.put("type", new Integer(m_dataType));
                        map.put("code", new Integer(1));
                        return map;
                    } // end toMap
                }; // end nv message
        
                // broadcast nv value
                sendMessage(message);
            }
            else
            {
                // The value of a polled outgoing variable is not pushed; it leaves only in answer
                // to a poll, through sendResponse.
                ; // do nothing because polled
            } // end else
        }
        else
        {
            throw new IOException(
                "network variable \""
                    + networkVariable.getIdString()
                    + "\" is incoming");
        } // end else
    } // end propagate

    /**
     * Each outgoing message leaves as the map from toMap, the same form the polling loop receives.
     */
    public void sendMessage(Eia709Message message)
    {
        this.bus.sendMessage(message.toMap());
    } // end sendMessage

    /**
     * Sends response value for specific network variable.
     *
     * @param networkVariable The network variable for which to send response.
     * @exception IOException if an I/O error occurs.
     */
    public void sendResponse(Eia709NetworkVariable networkVariable)
        throws IOException
    {
        // Only outgoing variables answer. The header is built as in propagate, so the response
        // goes to the variable's configured address, not to whoever sent the poll.
        if ((networkVariable.getModifier() & Eia709NetworkVariable.MOD_DIR_INCOMING)
            == Eia709NetworkVariable.MOD_DIR_OUTGOING)
        {
            Eia709NvMessage message = new Eia709NvMessage()
            {
                public int m_dataType;
                public String m_id;
                public int m_selector;
                public byte[] m_value;
                {
                    Eia709Node node = networkVariable.getNode();
    
                    Eia709Address address = networkVariable.getAddress();
                    if (null == address)
                    {
                        throw new IllegalArgumentException(
                            "network variable \""
                                + networkVariable.getIdString()
                                + "\" has no target address");
                    }
    
                    m_domain = node.getDomain();
                    m_srcSubnet = node.getSubnet();
                    m_srcNode = node.getNodeAddress();
                    m_srcId = node.getNeuronId();
    
                    switch (address.getAddressType())
                    {
                    case 0 :
                        m_addressType = 0;
                        m_dstSubnet = address.getDstSubnet();
                        m_dstNode = -1;
                        m_dstGroup = -1;
                        break;
                    case 16 :
                        m_addressType = 16;
                        m_dstSubnet = -1;
                        m_dstNode = -1;
                        m_dstGroup = address.getDstGroup();
                        break;
                    case 32 :
                        m_addressType = 32;
                        m_dstSubnet = address.getDstSubnet();
                        m_dstNode = address.getDstNode();
                        m_dstGroup = -1;
                        break;
                    } 
    
                    m_priority = (networkVariable.getModifier() & Eia709NetworkVariable.MOD_PRIORITY) != 0;
                    m_auth = (networkVariable.getModifier() & Eia709NetworkVariable.MOD_AUTH) != 0;
    
                    m_selector = networkVariable.getSelector();
    
                    // Always the outgoing branch here; the service it picks is then replaced by
                    // the response service 64 before sending.
                    if ((networkVariable.getDirection() & Eia709NetworkVariable.MASK_MOD_DIR)
                        == Eia709NetworkVariable.MOD_DIR_OUTGOING)
                    {
                        switch (networkVariable.getModifier() & Eia709NetworkVariable.MASK_MOD_SERVICE)
                        {
                        case Eia709NetworkVariable.MOD_SERVICE_ACKD :
                            m_service = 0;
                            break;
                        case Eia709NetworkVariable.MOD_SERVICE_UNACKD_RPT :
                            m_service = 16;
                            break;
                        case Eia709NetworkVariable.MOD_SERVICE_UNACKD :
                        default :
                            m_service = 32;
                            break;
                        } // end switch
    
                        m_value = networkVariable.getValue();
                    }
                    else
                    {
                        m_service = 48;
                    } // end else
    
                    m_dataType = networkVariable.getDataType();
                    m_id = networkVariable.getIdString();
                } // end constructor
    
                public int getSelector()
                {
                    return m_selector;
                } // end getSelector
    
                public byte[] getValue()
                {
                    return m_value;
                } // end getValue
    
                public void setSelector(int selector)
                {
                    m_selector = selector;
                } // end setSelector
    
                public void setValue(byte[] value)
                {
                    m_value = value;
                } // end setValue
    
                public Map toMap()
                {
                    Map map = super.toMap();
                    map.put("selector", new Integer(m_selector));
                    map.put("value", m_value);
                    map.put("id", m_id);
                    map.put("type", new Integer(m_dataType));
                    map.put("code", new Integer(1));
                    return map;
                } // end toMap
            }; // end nv message
    
            // set response service
            message.setService(64);
    
            // send
            sendMessage(message);
        }
        else
        {
            throw new IOException(
                "network variable \""
                    + networkVariable.getIdString()
                    + "\" is incoming");
        } // end else
    } // end sendResponse

    /**
     * Sets the node address for this node.
     * 
     * @param domain The domain to assign to this node.
     * @param subnet The subnet for this node.
     * @param node The node address for this node.
     */
    public void setNodeAddress(byte[] domain, int subnet, int node)
    {
        // A null domain is allowed and stored; otherwise only lengths 0, 1, 3 and 6 pass.
        if (domain != null
            && (domain.length != 0
                && domain.length != 1
                && domain.length != 3
                && domain.length != 6))
        {
            throw new IllegalArgumentException("domain length must be 0, 1, 3 or 6");
        }

        // The domain-broadcast subnet is refused before the range check, even though it may lie
        // inside that range.
        if (subnet == Eia709Constants.SUBNET_DOMAIN_BC)
        {
            throw new IllegalArgumentException("subnet must may not be 0 (domain broadcast)");
        }

        if (subnet < Eia709Constants.MIN_SUBNET_ADDRESS || subnet > Eia709Constants.MAX_SUBNET_ADDRESS)
        {
            throw new IllegalArgumentException("subnet must be between 0 and 127");
        }

        if (node < Eia709Constants.MIN_NODE_ADDRESS || node > Eia709Constants.MAX_NODE_ADDRESS)
        {
            throw new IllegalArgumentException("node must be between 0 and 127");
        }

        // Every check runs before any field changes, so a rejected call leaves the old domain,
        // subnet and node address in place.
        this.domain = domain;
        this.subnet = subnet;
        this.nodeAddress = node;
    } // end setNodeAddress

    /**
     * Sets configuration for this node.
     * 
     * @param controlletProgram A controllet program.
     */
    public void setControllet(IEia709Controllet controlletProgram)
    {
        // A controllet can be attached once. It is stored before configure runs, so if configure
        // throws, the field stays set, the state does not move to 2 and any later call is refused.
        if (this.controllet != null)
        {
            throw new IllegalArgumentException("program already configured");
        }

        byte[] name = controlletProgram.getProgramName();
        if (name == null || name.length != Eia709Constants.PROGRAM_NAME_LENGTH)
        {
            throw new IllegalArgumentException("program name must contain 8 bytes");
        }

        this.controllet = controlletProgram;
        this.controllet.configure(this);
        this.state = 2;
    } // end setControllet

    /**
     * State 3 (no controllet) and state 4 (started) do nothing. State 2 binds once and moves to 4.
     * After stop (state 6), start calls controllet.start again without binding, and the state
     * becomes 4 again.
     */
    public void start()
    {
        if (this.state == 3)
        {
            return;
        }

        if (this.state == 4)
        {
            return;
        }

        if (this.state == 2)
        {
            this.controllet.bind();
            this.state = 4;
        }

        // Reached from state 2 after binding, and from state 6 or any other code the checks above
        // do not catch.
        this.controllet.start();
        this.state = 4;
    } // end start

    /**
     * No state is checked: the controllet's stop runs from any state and the state becomes 6, from
     * which start restarts without binding.
     */
    public void stop()
    {
        this.controllet.stop();
        this.state = 6;
    } // end stop

    /**
     * These static accessors let the anonymous polling thread reach the bus and the private
     * handleMessage.
     */
    static IEia709Bus getBus(Eia709Node node)
    {
        return node.bus;
    } // end getBus

    static void dispatchMessage(Eia709Node node, Eia709Message message)
    {
        node.handleMessage(message);
    } // end dispatchMessage
} // end Eia709Node
