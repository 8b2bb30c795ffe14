package velsato.comm.eia709;

/**
 * Value object which represents a LonWorks address.
 *
 */

public class Eia709Address {

    //-------------------------------------
    // variables
    //-------------------------------------

    private velsato.ise.framework.comm.eia709.Eia709Address m_backend;


    //-------------------------------------
    // constructor(s)
    //-------------------------------------

    /**
     * Private constructor which is used in the <code>createAddressType</code>n
     * methods only.
     *
     * @param node Sending node
     * @param addressType Address type
     * @param dstSubnet Destination subnet
     * @param dstNode Destination node
     * @param dstGroup Destination group
     */

    private Eia709Address(Eia709Node node, int addressType,
            int dstSubnet, int dstNode, int dstGroup) {

        // Dereferences node, so every factory needs a non-null node or a NullPointerException is
        // thrown here. Fields that the address type does not use are passed as 0.
        m_backend = new velsato.ise.framework.comm.eia709.Eia709Address(
            node.getBackend(), addressType, dstSubnet, dstNode, dstGroup);
    }

    /**
     * Constructor used for conversion between APIs
     */

    protected Eia709Address(velsato.ise.framework.comm.eia709.Eia709Address
        backend) {

        // Wraps the given backend as is. Every getter delegates to it, so a null backend fails on
        // the first getter call.
        m_backend = backend;
    }


    //-------------------------------------
    // public methods
    //-------------------------------------

    /**
     * Creates an address of type 0.
     * 
     * @param node Sending node
     * @param dstSubnet Destination subnet
     * @return New Eia709Address instance
     * @throws IllegalArgumentException
     */

    public static Eia709Address createAddressType0(Eia709Node node,
            int dstSubnet) {

        // Accepts 0..255, the full subnet range in Eia709Constants. Subnet 0 is accepted here,
        // although Eia709Node.setNodeAddress rejects it as the domain-broadcast subnet.
        if (dstSubnet < 0 || dstSubnet > 255) {
            throw new IllegalArgumentException(
                    "dstSubnet must be between 0 and 255");
        }

        return new Eia709Address(node, Eia709Constants.ADDRESS_TYPE_0,
                dstSubnet, 0, 0);
    }

    /**
     * Creates an address of type 1.
     * 
     * @param node Sending node
     * @param dstGroup Destination group
     * @return New Eia709Address instance
     * @throws IllegalArgumentException
     */

    public static Eia709Address createAddressType1(Eia709Node node,
            int dstGroup) {

        // 0..255 matches MIN_GROUP_ID..MAX_GROUP_ID.
        if (dstGroup < 0 || dstGroup > 255) {
            throw new IllegalArgumentException(
                    "dstGroup must be between 0 and 255");
        }

        return new Eia709Address(node, Eia709Constants.ADDRESS_TYPE_1,
                0, 0, dstGroup);
    }

    /**
     * Creates an address of type 2a.
     *
     * @param node Sending node
     * @param dstSubnet Destination subnet
     * @param dstNode Destination node
     * @return New Eia709Address instance
     * @throws IllegalArgumentException
     */

    public static Eia709Address createAddressType2a(Eia709Node node,
            int dstSubnet, int dstNode) {

        if (dstSubnet < 0 || dstSubnet > 255) {
            throw new IllegalArgumentException(
                "dstSubnet must be between 0 and 255");
        }

        // Node addresses are limited to 0..127 (MAX_NODE_ADDRESS is 0x7f), which is narrower than
        // the subnet range.
        if (dstNode < 0 || dstNode > 127) {
            throw new IllegalArgumentException(
                "dstNode must be between 0 and 127");
        }

        return new Eia709Address(node, Eia709Constants.ADDRESS_TYPE_2A,
                dstSubnet, dstNode, 0);
    }

    /**
     * Returns the address type
     */

    public int getAddressType() {
        return m_backend.getAddressType();
    }

    /**
     * Returns the destination group
     */

    public int getDstGroup() {
        return m_backend.getDstGroup();
    }

    /**
     * Returns the middleware API representation of the address
     */

    protected velsato.ise.framework.comm.eia709.Eia709Address getBackend() {
        return m_backend;
    }

    /**
     * Returns the destination subnet
     */

    public int getDstSubnet() {
        return m_backend.getDstSubnet();
    }

    /**
     * Returns the destination node
     */

    public int getDstNode() {
        return m_backend.getDstNode();
    }

}
