package velsato.comm.eia709;

import velsato.ise.arch.jcvm.APIMapper;
import velsato.ise.framework.comm.eia709.IEia709Bus;

/**
 * A LonWorks node.
 *
 */

public class Eia709Node {

    //-------------------------------------
    // constants
    //-------------------------------------

    // node state

    private static final int STATE_HARD_OFFLINE = 6;
    /**
     * The state starts at STATE_APPLICATIONLESS. setControllet moves it to STATE_UNCONFIGURED, the
     * first start() moves it to STATE_CONFIGURED, and stop() moves it to STATE_HARD_OFFLINE.
     */
    private static final int STATE_UNCONFIGURED = 2;
    private static final int STATE_APPLICATIONLESS = 3;
    private static final int STATE_CONFIGURED = 4;


    //-------------------------------------
    // variables
    //-------------------------------------

    private velsato.ise.framework.comm.eia709.Eia709Node m_backend;
    /**
     * Set only by the public constructor. It remains null for nodes built by the conversion
     * constructor.
     */
    private IEia709Bus m_bus;
    private Eia709Controllet m_program;
    private int m_state = STATE_APPLICATIONLESS;


    //-------------------------------------
    // constructor(s)
    //-------------------------------------

    /**
     * Constructs a new LonWorks node with specified neuron ID.
     */

    public Eia709Node(byte[] neuronId) {

        if (null == neuronId) {
            throw new NullPointerException("neuron ID must not be null");
        } else if (neuronId.length != Eia709Constants.NEURON_ID_LENGTH) {
            throw new IllegalArgumentException("neuron ID must contain "
                + Eia709Constants.NEURON_ID_LENGTH + " bytes");
        }

        // If the entity registered under this name is not an IEia709Bus, the cast throws
        // ClassCastException.
        m_bus = (IEia709Bus)APIMapper.getInstance().getModelEntity("velsato.comm.eia709");

        m_backend = new velsato.ise.framework.comm.eia709.Eia709Node(neuronId,
                m_bus);
    }


    /**
     * Constructor used for conversion between middleware APIs.
     */

    protected Eia709Node(velsato.ise.framework.comm.eia709.Eia709Node backend) {
        // The node has no controllet and stays in STATE_APPLICATIONLESS, so start() does nothing
        // on it.
        m_backend = backend;
    }

    //-------------------------------------
    // public methods
    //-------------------------------------

    /**
     * Remembers that the node is a group member
     *
     * @param groupId Group ID
     * @param groupSize Group size
     * @param memberId Member ID
     */

    public void addGroupMembership(int groupId, int groupSize, int memberId) {

        // check parameters

        if (groupId < Eia709Constants.MIN_GROUP_ID ||
                groupId > Eia709Constants.MAX_GROUP_ID) {
            throw new IllegalArgumentException("groupId must be between "
                + Eia709Constants.MIN_GROUP_ID + " and "
                + Eia709Constants.MAX_GROUP_ID);
        }

        if (groupSize < Eia709Constants.MIN_GROUP_SIZE ||
                groupSize > Eia709Constants.MAX_GROUP_SIZE) {
            throw new IllegalArgumentException("groupSize must be between "
                + Eia709Constants.MIN_GROUP_SIZE + " and "
                + Eia709Constants.MAX_GROUP_SIZE);
        }

        // The member ID is zero-based and must be below groupSize. For example, groupSize 4 allows
        // member IDs 0..3.
        if (memberId < Eia709Constants.MIN_GROUP_MEMBER_ID ||
                memberId >= Eia709Constants.MIN_GROUP_MEMBER_ID + groupSize) {
            throw new IllegalArgumentException("groupSize must be between "
                + Eia709Constants.MIN_GROUP_MEMBER_ID + " and "
                + (Eia709Constants.MIN_GROUP_MEMBER_ID + groupSize));
        }

        m_backend.addGroupMembership(groupId, groupSize, memberId);
    }

    /**
     * Adds a network variable.
     *
     * @param networkVariable Network variable
     * @return Network variable index
     */

    public int addNetworkVariable(Eia709NetworkVariable networkVariable) {
        return m_backend.addNetworkVariable(networkVariable.getBackend());
    }

    /**
     * Returns the middleware API representation of this node.
     */

    protected velsato.ise.framework.comm.eia709.Eia709Node getBackend() {
        return m_backend;
    }

    /**
     * Returns the domain of the node.
     */

    public byte[] getDomain() {
        return m_backend.getDomain();
    }

    /**
     * Returns the neuron ID of the node.
     */

    public byte[] getNeuronId() {
        return m_backend.getNeuronId();
    }

    /**
     * Returns the node address.
     */

    public int getNodeAddress() {
        return m_backend.getNodeAddress();
    }

    /**
     * Returns the subnet address.
     */

    public int getSubnet() {
        return m_backend.getSubnet();
    }

    /**
     * Sets the address of the node.
     *
     * @param domain Domain
     * @param subnet Subnet address
     * @param node Node address
     */

    public void setNodeAddress(byte[] domain, int subnet, int node) {
        // check parameters

        // check domain length

        if (domain != null && domain.length != 0 && domain.length != 1 &&
                domain.length != 3 && domain.length != 6) {
            // A null domain passes this check and is handed to the backend unchanged.
            throw new IllegalArgumentException("domain length must be 0, 1, "
                    + "3 or 6");
        }

        // This check runs before the range check, so the effective subnet range is 1..255.
        if (subnet == Eia709Constants.SUBNET_DOMAIN_BC) {
            throw new IllegalArgumentException("subnet must may not be 0"
                + " (domain broadcast)");
        }

        if (subnet < Eia709Constants.MIN_SUBNET_ADDRESS ||
                subnet > Eia709Constants.MAX_SUBNET_ADDRESS) {
            throw new IllegalArgumentException("subnet must be between "
                + Eia709Constants.MIN_SUBNET_ADDRESS + " and "
                + Eia709Constants.MAX_SUBNET_ADDRESS);
        }

        if (node < Eia709Constants.MIN_NODE_ADDRESS ||
                node > Eia709Constants.MAX_NODE_ADDRESS) {
            throw new IllegalArgumentException("node must be between "
                + Eia709Constants.MIN_NODE_ADDRESS + " and "
                + Eia709Constants.MAX_NODE_ADDRESS);
        }

        m_backend.setNodeAddress(domain, subnet, node);
    }

    /**
     * Assigns the controllet program to this node and lets it configure
     * the node; the node becomes unconfigured until it is started.
     */

    public void setControllet(Eia709Controllet program) {
        // A node takes only one controllet. A second call throws, even with the same program.
        if (m_program != null) {
            throw new IllegalArgumentException("program already configured");
        } 

        // program must be non-null. The name is validated before m_program is assigned, so a
        // rejected program leaves the node free for another attempt.
        byte[] programName = program.getProgramName();

        if (programName == null ||
                programName.length != Eia709Constants.PROGRAM_NAME_LENGTH) {
            throw new IllegalArgumentException("program name must contain "
                + Eia709Constants.PROGRAM_NAME_LENGTH + " bytes");
        }

        m_program = program;
        // configure runs with m_program already set but before the state change. If it throws,
        // later setControllet calls are refused and start() stays a no-op.
        m_program.configure(this);
        m_state = STATE_UNCONFIGURED;
    }

    /**
     * Starts the program; binds it first if the node is still unconfigured.
     */

    public void start() {
        // This is a no-op without a controllet or after a successful start, so calling start twice
        // neither rebinds nor restarts.
        if (m_state == STATE_APPLICATIONLESS) {
            return;
        } else if (m_state == STATE_CONFIGURED) {
            return;
        }

        // bind runs only on the first start after setControllet. A restart after stop() skips it.
        if (m_state == STATE_UNCONFIGURED) {
            m_program.bind();
            m_state = STATE_CONFIGURED;
        } 

        // Reached from STATE_UNCONFIGURED after binding, or from STATE_HARD_OFFLINE when
        // restarting after stop().
        m_program.start();
        m_state = STATE_CONFIGURED;
    }

    /**
     * Stops the program and puts the node hard offline.
     */

    public void stop() {
        // Must follow setControllet, because m_program is null before that and no state is checked
        // here.
        m_program.stop();
        // From this state, the next start() calls the program's start again without binding.
        m_state = STATE_HARD_OFFLINE;
    }
}
