/*
 * Immutable destination address that records the address type and the subnet, node and group it
 * targets. The factories check ranges against Eia709Constants and set unused fields to 0. The
 * public constructor checks nothing.
 */
package velsato.ise.framework.comm.eia709;

public class Eia709Address {
    private int addressType;
    private int dstNode;
    private int dstSubnet;
    private int dstGroup;

    public Eia709Address(Eia709Node node, int addressType, int dstSubnet, int dstNode, int dstGroup) {
        this.addressType = addressType;
        this.dstSubnet = dstSubnet;
        this.dstNode = dstNode;
        this.dstGroup = dstGroup;
    }

    /**
     * Broadcast address (type 0x00); the subnet must be within 0..127, so 128 throws
     * IllegalArgumentException.
     */
    public static Eia709Address createAddressType0(Eia709Node node, int dstSubnet) {
        // Subnet ID range check
        if (dstSubnet < Eia709Constants.MIN_SUBNET_ADDRESS || dstSubnet > Eia709Constants.MAX_SUBNET_ADDRESS)
            throw new IllegalArgumentException("dstSubnet must be between 0 and 127");

        Eia709Address result = new Eia709Address(node, Eia709Constants.ADDRESS_TYPE_0, dstSubnet, 0, 0);
        return result;
    }

    /**
     * Group address (type 0x10) with subnet and node 0; the group must be within 0..255.
     */
    public static Eia709Address createAddressType1(Eia709Node node, int dstGroup) {
        // Group ID range check
        if (dstGroup < Eia709Constants.MIN_GROUP_ID || dstGroup > Eia709Constants.MAX_GROUP_ID)
            throw new IllegalArgumentException("dstGroup must be between 0 and 255");

        Eia709Address result = new Eia709Address(node, Eia709Constants.ADDRESS_TYPE_1, 0, 0, dstGroup);
        return result;
    }

    /**
     * Subnet/node address (type 0x20). The subnet is checked first, so when both values are out of
     * range the subnet error is the one reported.
     */
    public static Eia709Address createAddressType2a(Eia709Node node, int dstSubnet, int dstNode) {
        // Subnet ID range check
        if (dstSubnet < Eia709Constants.MIN_SUBNET_ADDRESS || dstSubnet > Eia709Constants.MAX_SUBNET_ADDRESS)
            throw new IllegalArgumentException("dstSubnet must be between 0 and 127");

        // Node ID range check
        if (dstNode < Eia709Constants.MIN_NODE_ADDRESS || dstNode > Eia709Constants.MAX_NODE_ADDRESS)
            throw new IllegalArgumentException("dstNode must be between 0 and 127");

        Eia709Address result = new Eia709Address(node, Eia709Constants.ADDRESS_TYPE_2A, dstSubnet, dstNode, 0);
        return result;
    }

    public int getAddressType() {
        return addressType;
    }
    
    public int getDstGroup() {
        return dstGroup;
    }

    public int getDstSubnet() {
        return dstSubnet;
    }
    
    public int getDstNode() {
        return dstNode;
    }
}
