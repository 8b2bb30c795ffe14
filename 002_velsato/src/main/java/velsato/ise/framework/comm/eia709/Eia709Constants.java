package velsato.ise.framework.comm.eia709;

/**
 * This class includes a number of constants used for EIA 709 addressing
 * and messaging.
 *
 */
public class Eia709Constants {
	// Minimum and maximum Node IDs
    public static final int MIN_NODE_ADDRESS = 0;
    /**
     * Node IDs range over 0 to 127 inclusive.
     */
    public static final int MAX_NODE_ADDRESS = 127;
    
    // Minimum and maximum Subnet IDs
    public static final int MIN_SUBNET_ADDRESS = 0;
    /**
     * Eia709Address enforces this range but its error messages hard-code "0 and 127", so changing
     * the limits means updating those messages too.
     */
    public static final int MAX_SUBNET_ADDRESS = 127;
    
    // Broadcast Subnet ID
    public static final int SUBNET_DOMAIN_BC = 0;
    
    // Minimum and maximum Group IDs
    public static final int MIN_GROUP_ID = 0;
    /**
     * Eia709Address's group check also has the bounds hard-coded in its message.
     */
    public static final int MAX_GROUP_ID = 255;
    
    // Minimum and maximum Group sizes
    public static final int MIN_GROUP_SIZE = 1;
    /**
     * A group holds 1 to 63 members.
     */
    public static final int MAX_GROUP_SIZE = 63;
    
    // Minimum Group Member ID
    public static final int MIN_GROUP_MEMBER_ID = 0;
    
    // Minimum and maximum NV selectors
    public static final int MIN_NV_SELECTOR = 0x0001;
    /**
     * NV selectors run from 1 to 16383, which fits in 14 bits.
     */
    public static final int MAX_NV_SELECTOR = 0x3FFF;
    
    // Minimum and maximum NV value lengths
    public static final int MIN_NV_VALUE_LENGTH = 1;
    /**
     * NV values are 1 to 227 bytes long.
     */
    public static final int MAX_NV_VALUE_LENGTH = 227;
    
    // Length of a program ID
    public static final int PROGRAM_NAME_LENGTH = 8;
    
    // Length of a Neuron ID
    public static final int NEURON_ID_LENGTH = 6;
    
    
    // Network service types
    
    // Acknowledged service.
    public static final int SERVICE_ACKD = 0x00;
    
    // Repeated service.
    public static final int SERVICE_UNACK_RPT = 0x10;
    
    // Unacknowledged service.
    public static final int SERVICE_UNACKD = 0x20;
    
    // Request/response service (request message).
    public static final int SERVICE_REQUEST = 0x30;
    
    // Request/response service (response message).
    public static final int SERVICE_RESPONSE = 0x40;
    
    
    // Network address formats
    
    // Broadcast
    public static final int ADDRESS_TYPE_0 = 0x00;
    
    // Group
    public static final int ADDRESS_TYPE_1 = 0x10;
    
    // Subnet/node
    public static final int ADDRESS_TYPE_2A = 0x20;
    
    // Neuron ID addressing
    public static final int ADDRESS_TYPE_2B = 0x21;
    
    // Reserved
    public static final int ADDRESS_TYPE_3 = 0x30;
}
