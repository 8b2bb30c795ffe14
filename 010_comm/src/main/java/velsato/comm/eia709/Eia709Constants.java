package velsato.comm.eia709;

/**
 * Constants for the <code>Eia709Node</code>, <code>Eia709Address</code> and
 * <code>Eia709NetworkVariable</code> classes.
 *
 */

public class Eia709Constants {

    //-------------------------------------
    // constants
    //-------------------------------------

    /**
     * Minimum node address
     */

    public static final int MIN_NODE_ADDRESS = 0x00;

    /**
     * Maximum node address
     */

    public static final int MAX_NODE_ADDRESS = 0x7f;

    /**
     * Minimum subnet address
     */

    public static final int MIN_SUBNET_ADDRESS = 0x00;

    /**
     * Maximum subnet address
     */

    public static final int MAX_SUBNET_ADDRESS = 0xff;

    /**
     * Subnet for domain broadcasts
     */

    public static final int SUBNET_DOMAIN_BC = 0x00;

    /**
     * Minimum group ID
     */

    public static final int MIN_GROUP_ID = 0x00;

    /**
     * Maximum group ID
     */

    public static final int MAX_GROUP_ID = 0xff;

    /**
     * Minimum group size
     */

    public static final int MIN_GROUP_SIZE = 1;

    /**
     * Maximum group size
     */

    public static final int MAX_GROUP_SIZE = 0x3f;

    /**
     * Minimum group member ID
     */

    public static final int MIN_GROUP_MEMBER_ID = 0x00;

    /**
     * Minimum network variable selector
     */

    public static final int MIN_NV_SELECTOR = 0x0001;

    /**
     * Maximum network variable selector
     */

    public static final int MAX_NV_SELECTOR = 0x3fff;

    /**
     * Minimum network variable value length
     */

    public static final int MIN_NV_VALUE_LENGTH = 0x01;

    /**
     * Maximum network variable value length
     */

    public static final int MAX_NV_VALUE_LENGTH = 0xe3;

    /**
     * Program name length
     */

    public static final int PROGRAM_NAME_LENGTH = 0x08;

    /**
     * Neuron ID length
     */

    public static final int NEURON_ID_LENGTH = 0x06;

    /**
     * Acknowledged network variable service
     */

    public static final int SERVICE_ACKD = 0x00;

    /**
     * Unacknowledged with repeat network variable service
     */

    public static final int SERVICE_UNACK_RPT = 0x10;

    /**
     * Simple unacknowledged network variable service
     */

    public static final int SERVICE_UNACKD = 0x20;

    /**
     * Request message
     */

    public static final int SERVICE_REQUEST = 0x30;

    /**
     * Response message
     */

    public static final int SERVICE_RESPONSE = 0x40;

    /**
     * Address type 0
     */

    public static final int ADDRESS_TYPE_0 = 0x00;

    /**
     * Address type 1
     */

    public static final int ADDRESS_TYPE_1 = 0x10;

    /**
     * Address type 2a
     */

    public static final int ADDRESS_TYPE_2A = 0x20;

    /**
     * Address type 2b
     */

    public static final int ADDRESS_TYPE_2B = 0x21;

    /**
     * Address type 3
     */

    public static final int ADDRESS_TYPE_3 = 0x30;

}
