/*
 * Mutable EIA 709 message header holding the service, domain, source and destination addressing,
 * priority and authentication. It converts to and from a Map keyed by the TAG_ constants, which is
 * the form AbstractEia709Device exchanges. The Map constructor and toMap share every key except
 * TAG_APPLICATION_CODE, which toMap writes but the constructor never reads.
 */
package velsato.ise.framework.comm.eia709;

import java.util.HashMap;
import java.util.Map;

public class Eia709Message {

    /**
     * These values go under TAG_APPLICATION_CODE; AbstractEia709Device.sendMessage only forwards
     * maps carrying APPLICATION_CODE_NV.
     */
    public static final int APPLICATION_CODE_NONE = 0;  // No application code (network message).
    public static final int APPLICATION_CODE_NV = 1;    // Network variable data.
    
    /**
     * Map keys used by both toMap and the Map constructor; they must stay in step, because the
     * constructor casts each entry it reads.
     */
    public static final String TAG_ADDRESS_TYPE = "addr_type";
    public static final String TAG_APPLICATION_CODE = "code";
    public static final String TAG_AUTH = "authenticated";
    public static final String TAG_DOMAIN = "domain";
    public static final String TAG_DST_GROUP = "dstGroup";
    public static final String TAG_DST_NODE = "dstNode";
    public static final String TAG_DST_SUBNET = "dstSubnet";
    public static final String TAG_PRIORITY = "priority";
    public static final String TAG_SERVICE = "service";
    public static final String TAG_SRC_ID = "srcId";
    public static final String TAG_SRC_NODE = "srcNode";
    public static final String TAG_SRC_SUBNET = "srcSubnet";

    // Destination address type.
    public int m_addressType;
    
    // The destination group ID.
    public int m_dstGroup;
    
    // The destination node ID.
    public int m_dstNode;
    
    // The destination subnet ID.
    public int m_dstSubnet;
    
    // true if authentication is required, false otherwise.
    public boolean m_auth;
    
    // The domain ID.
    public byte[] m_domain;
    
    // true if priority communication is to be used,
    // false if normal (non-priority) communication is desired.
    public boolean m_priority;
    
    // Service type.
    public int m_service;
    
    // The source ID for the node.
    public byte[] m_srcId;
    
    // The source node ID.
    public int m_srcNode;
    
    // The source subnet ID.
    public int m_srcSubnet;
    
    /**
     * Leaves the numbers at 0, the flags false and the byte arrays null; fill them with setters
     * before calling toMap.
     */
    public Eia709Message() {
        
    }
    
    /**
     * Every int and boolean key is required: a missing one throws NullPointerException on
     * unboxing, and a wrong type throws ClassCastException. A missing domain or srcId just leaves
     * null. The byte arrays are kept as given, not copied.
     */
    public Eia709Message(Map values) {
        // mandatory properties...
        m_service = ((Integer) values.get(TAG_SERVICE)).intValue();
        m_domain = (byte[]) values.get(TAG_DOMAIN);
        m_srcId = (byte[]) values.get(TAG_SRC_ID);
        m_srcSubnet = ((Integer) values.get(TAG_SRC_SUBNET)).intValue();
        m_srcNode = ((Integer) values.get(TAG_SRC_NODE)).intValue();
        m_addressType = ((Integer) values.get(TAG_ADDRESS_TYPE)).intValue();
        m_dstSubnet = ((Integer) values.get(TAG_DST_SUBNET)).intValue();
        m_dstNode = ((Integer) values.get(TAG_DST_NODE)).intValue();
        m_dstGroup = ((Integer) values.get(TAG_DST_GROUP)).intValue();
        m_priority = ((Boolean) values.get(TAG_PRIORITY)).booleanValue();
        m_auth = ((Boolean) values.get(TAG_AUTH)).booleanValue();
    }

    public int getAddressType() {
        return m_addressType;
    }

    public boolean getAuth() {
        return m_auth;
    }

    /**
     * Returns the stored array itself, so changes made by the caller change this message.
     */
    public byte[] getDomain() {
        return m_domain;
    }

    public int getDstGroup() {
        return m_dstGroup;
    }
    
    public int getDstNode() {
        return m_dstNode;
    }

    public int getDstSubnet() {
        return m_dstSubnet;
    }

    public boolean getPriority() {
        return m_priority;
    }

    public int getService() {
        return m_service;
    }

    public byte[] getSrcId() {
        return m_srcId;
    }

    public int getSrcNode() {
        return m_srcNode;
    }

    public int getSrcSubnet() {
        return m_srcSubnet;
    }

    public void setAddressType(int addressType) {
        this.m_addressType = addressType;
    }

    public void setAuth(boolean auth) {
        this.m_auth = auth;
    }

    public void setDomain(byte[] domain) {
        this.m_domain = domain;
    }

    public void setDstGroup(int dstGroup) {
        this.m_dstGroup = dstGroup;
    }
    
    public void setDstNode(int dstNode) {
        this.m_dstNode = dstNode;
    }

    public void setDstSubnet(int dstSubnet) {
        this.m_dstSubnet = dstSubnet;
    }

    public void setPriority(boolean priority) {
        this.m_priority = priority;
    }

    public void setService(int service) {
        this.m_service = service;
    }

    public void setSrcId(byte[] srcId) {
        this.m_srcId = srcId;
    }

    public void setSrcNode(int srcNode) {
        this.m_srcNode = srcNode;
    }

    public void setSrcSubnet(int srcSubnet) {
        this.m_srcSubnet = srcSubnet;
    }
    
    /**
     * Builds a fresh HashMap with boxed numbers and flags; byte arrays go in by reference. The
     * application code is always written as 0 (APPLICATION_CODE_NONE), so passing the result to
     * AbstractEia709Device.sendMessage sends nothing.
     */
    public Map toMap() {
        Map m = new HashMap();
        m.put(TAG_SERVICE,new Integer(m_service));
        m.put(TAG_DOMAIN,m_domain);
        m.put(TAG_SRC_ID,m_srcId);
        m.put(TAG_SRC_SUBNET,new Integer(m_srcSubnet));
        m.put(TAG_SRC_NODE,new Integer(m_srcNode));
        m.put(TAG_ADDRESS_TYPE,new Integer(m_addressType));
        m.put(TAG_DST_SUBNET,new Integer(m_dstSubnet));
        m.put(TAG_DST_NODE,new Integer(m_dstNode));
        m.put(TAG_DST_GROUP,new Integer(m_dstGroup));
        m.put(TAG_PRIORITY, new Boolean(m_priority));
        m.put(TAG_AUTH, new Boolean(m_auth));
        
        m.put(TAG_APPLICATION_CODE, new Integer(0)); // none
        return m;
    }
}
