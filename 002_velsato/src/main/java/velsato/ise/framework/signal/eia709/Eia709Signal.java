/*
 * Holds one EIA-709 message header and moves it between three forms. The header covers service,
 * domain, source and destination addresses, priority and authentication. The first form is a plain
 * Map keyed by the TAG_ constants, the second is the SOAP map m_map inherited from the base class,
 * and the third is a list of SignalInfo label/value pairs for display. The Map constructor and
 * toMap use the same keys, so a signal can be rebuilt from its own map, and fromSoap and toSoap
 * pair up the same way through m_map. getInfo turns the numeric service and address type codes
 * into text and picks the destination fields to show from the address type.
 */
package velsato.ise.framework.signal.eia709;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Eia709Signal extends AbstractCommunicationSignal {

    /**
     * Debug output goes to a logger named by this string rather than by this class, so log
     * configuration must use that name.
     */
    private static final Log log = LogFactory.getLog("velsato.ise.framework.signal.eia709.AbstractCommunicationSignal");
    
    // service constants
    public static final int SERVICE_ACKD = 0;
    /**
     * Service codes are multiples of 16 from 0 to 64, and getInfo recognises only these exact
     * values.
     */
    public static final int SERVICE_UNACK_RPT = 16;
    public static final int SERVICE_UNACKD = 32;
    public static final int SERVICE_REQUEST = 48;
    public static final int SERVICE_RESPONSE = 64;
    
    // address type constants
    public static final int ADDRESS_TYPE_0 = 0;
    public static final int ADDRESS_TYPE_1 = 16;
    /**
     * Types 2A and 2B differ by one (32 and 33), so they are separate cases in getInfo even though
     * both start at 32.
     */
    public static final int ADDRESS_TYPE_2A = 32;
    public static final int ADDRESS_TYPE_2B = 33;
    public static final int ADDRESS_TYPE_3 = 48;

    // attribute tags
    public static final String TAG_SERVICE = "service";
    public static final String TAG_DST_GROUP = "dstGroup";
    public static final String TAG_DST_SUBNET = "dstSubnet";
    public static final String TAG_DST_NODE = "dstNode";
    public static final String TAG_ADDRESS_TYPE = "addr_type";
    public static final String TAG_PRIORITY = "priority";
    public static final String TAG_AUTH = "authenticated";
    public static final String TAG_SRC_SUBNET = "srcSubnet";
    public static final String TAG_SRC_NODE = "srcNode";
    public static final String TAG_SRC_ID = "srcId";
    public static final String TAG_DOMAIN = "domain";
    public static final String TAG_APPLICATION_CODE = "code";
    /**
     * Only the NONE code is written, by toMap, and the Map constructor does not read the code key
     * back.
     */
    public static final int APPLICATION_CODE_NONE = 0;
    public static final int APPLICATION_CODE_NV = 1;

    /**
     * INFO_ keys label the SignalInfo entries built by getInfo, and most share their text with the
     * matching TAG_ key.
     */
    public static final String INFO_SERVICE = "service";
    public static final String INFO_SERVICE_ACKD = "ACKD";
    public static final String INFO_SERVICE_UNACK_RPT = "UNACK_RPT";
    public static final String INFO_SERVICE_UNACKD = "UNACKD";
    public static final String INFO_SERVICE_REQUEST = "REQUEST";
    public static final String INFO_SERVICE_RESPONSE = "RESPONSE";
    
    public static final String INFO_DST_GROUP = "dstGroup";
    public static final String INFO_DST_SUBNET = "dstSubnet";
    public static final String INFO_DST_NODE = "dstNode";
    public static final String INFO_ADDRESS_TYPE = "addr_type";
    public static final String INFO_ADDRESS_TYPE_0 = "0";
    public static final String INFO_ADDRESS_TYPE_1 = "1";
    public static final String INFO_ADDRESS_TYPE_2A = "2A";
    public static final String INFO_ADDRESS_TYPE_2B = "2B";
    public static final String INFO_ADDRESS_TYPE_3 = "3";
    
    public static final String INFO_PRIORITY = "priority";
    public static final String INFO_AUTH = "authenticated";
    public static final String INFO_SRC_SUBNET = "srcSubnet";
    public static final String INFO_SRC_NODE = "srcNode";
    public static final String INFO_SRC_ID = "srcId";
    public static final String INFO_DOMAIN = "domain";
    
    // attributes
    public int m_service;
    /**
     * The domain and source id are raw byte arrays, shown through formatByteArray, and the domain
     * may be empty.
     */
    public byte[] m_domain;
    public byte[] m_srcId;
    public int m_addressType;
    public int m_srcSubnet;
    public int m_srcNode;
    public int m_dstSubnet;
    public int m_dstNode;
    public int m_dstGroup;
    public boolean m_priority;
    public boolean m_auth;

    public Eia709Signal() {
        super();
    }

    /**
     * Expects every TAG_ key except the domain to hold a boxed value of the field's type, since
     * each is cast and unboxed directly.
     */
    public Eia709Signal(Map map) {
        super();
        m_service = (Integer)map.get(TAG_SERVICE);
        // A missing domain becomes an empty array, so toMap and getInfo then see a zero-length
        // domain rather than null.
        if(map.get(TAG_DOMAIN) != null) {
            m_domain = (byte[])map.get(TAG_DOMAIN);
        } else {
            m_domain = new byte[] {};
        }
        m_srcSubnet = (Integer)map.get(TAG_SRC_SUBNET);
        m_srcNode = (Integer)map.get(TAG_SRC_NODE);
        // Unlike the domain, the source id is copied without a default and may stay null, which
        // formatByteArray prints as "<null>".
        m_srcId = (byte[])map.get(TAG_SRC_ID);
        m_addressType = (Integer)map.get(TAG_ADDRESS_TYPE);
        m_dstSubnet = (Integer)map.get(TAG_DST_SUBNET);
        m_dstNode = (Integer)map.get(TAG_DST_NODE);
        m_dstGroup = (Integer)map.get(TAG_DST_GROUP);
        m_priority = (Boolean)map.get(TAG_PRIORITY);
        m_auth = (Boolean)map.get(TAG_AUTH);
        
    }

    public void processAttachments() {
    }

    /**
     * The signal carries no waveform, so its length is 0 and the voltage is 0 at every time.
     */
    public long duration() {
        return 0;
    }

    public float getVoltage() {
        return 0;
    }

    public float getVoltage(long time) {
        return 0;
    }

    /**
     * Reads the same keys that toSoap writes, and must run after m_map has been filled.
     */
    public void fromSoap() {
        m_service = m_map.getInt(TAG_SERVICE);
        m_domain = m_map.getBytes(TAG_DOMAIN);
        m_srcId = m_map.getBytes(TAG_SRC_ID);
        m_srcSubnet = m_map.getInt(TAG_SRC_SUBNET);
        m_srcNode = m_map.getInt(TAG_SRC_NODE);
        m_addressType = m_map.getInt(TAG_ADDRESS_TYPE);
        m_dstSubnet = m_map.getInt(TAG_DST_SUBNET);
        m_dstNode = m_map.getInt(TAG_DST_NODE);
        m_dstGroup = m_map.getInt(TAG_DST_GROUP);
        m_priority = m_map.getBoolean(TAG_PRIORITY);
        m_auth = m_map.getBoolean(TAG_AUTH);
    }

    /**
     * Entries come out in a fixed order: service (if known), domain, source subnet, source node,
     * source id, the address entries, then priority. The authentication flag is not listed.
     */
    public List getInfo() {
        log.debug("getInfo()");
        final List ret = new ArrayList();
        // A service value outside the five constants adds no service entry and raises no error.
        switch(m_service) {
        case SERVICE_ACKD: 
            ret.add(new SignalInfo(INFO_SERVICE, INFO_SERVICE_ACKD));
            break;
        case SERVICE_UNACK_RPT: 
            ret.add(new SignalInfo(INFO_SERVICE, INFO_SERVICE_UNACK_RPT));
            break;
        case SERVICE_UNACKD: 
            ret.add(new SignalInfo(INFO_SERVICE, INFO_SERVICE_UNACKD));
            break;
        case SERVICE_REQUEST: 
            ret.add(new SignalInfo(INFO_SERVICE, INFO_SERVICE_REQUEST));
            break;
        case SERVICE_RESPONSE: 
            ret.add(new SignalInfo(INFO_SERVICE, INFO_SERVICE_RESPONSE));
            break;
        }
        ret.add(new SignalInfo(INFO_DOMAIN, formatByteArray(m_domain)));
        ret.add(new SignalInfo(INFO_SRC_SUBNET, Integer.toString(m_srcSubnet)));
        ret.add(new SignalInfo(INFO_SRC_NODE, Integer.toString(m_srcNode)));
        ret.add(new SignalInfo(INFO_SRC_ID, formatByteArray(m_srcId)));
        
        // add address fields depending on type
        switch(m_addressType) {
        // Each address type shows only its own destination fields. For example, type 1 (value 16)
        // shows just the group, while 2B (value 33) shows subnet, node and group.
        case ADDRESS_TYPE_0:
            ret.add(new SignalInfo(INFO_ADDRESS_TYPE, INFO_ADDRESS_TYPE_0));
            ret.add(new SignalInfo(INFO_DST_SUBNET, Integer.toString(m_dstSubnet)));
            break;
        case ADDRESS_TYPE_1:
            ret.add(new SignalInfo(INFO_ADDRESS_TYPE, INFO_ADDRESS_TYPE_1));
            ret.add(new SignalInfo(INFO_DST_GROUP, Integer.toString(m_dstGroup)));
            break;
        case ADDRESS_TYPE_2A:
            ret.add(new SignalInfo(INFO_ADDRESS_TYPE, INFO_ADDRESS_TYPE_2A));
            ret.add(new SignalInfo(INFO_DST_SUBNET, Integer.toString(m_dstSubnet)));
            ret.add(new SignalInfo(INFO_DST_NODE, Integer.toString(m_dstNode)));
            break;
        case ADDRESS_TYPE_2B:
            ret.add(new SignalInfo(INFO_ADDRESS_TYPE, INFO_ADDRESS_TYPE_2B));
            ret.add(new SignalInfo(INFO_DST_SUBNET, Integer.toString(m_dstSubnet)));
            ret.add(new SignalInfo(INFO_DST_NODE, Integer.toString(m_dstNode)));
            ret.add(new SignalInfo(INFO_DST_GROUP, Integer.toString(m_dstGroup)));
            break;
        case ADDRESS_TYPE_3:
            ret.add(new SignalInfo(INFO_ADDRESS_TYPE, INFO_ADDRESS_TYPE_3));
            ret.add(new SignalInfo(INFO_DST_SUBNET, Integer.toString(m_dstSubnet)));
            break;
        // Unlike the service switch, an unknown address type aborts the whole listing with an
        // exception.
        default: 
            throw new IllegalArgumentException("invalid address type!");
        }
        ret.add(new SignalInfo(INFO_PRIORITY, Boolean.toString(m_priority)));
        return ret;
    }

    public String getName() {
        return "EIA-709 Signal";
    }

    /**
     * Writes every field, including authentication, into the shared SOAP map under its TAG_ key.
     */
    public void toSoap() {
        m_map.putInt(TAG_SERVICE, m_service);
        // A null domain is stored as an empty array, so m_map always has a domain entry after this
        // call.
        if(m_domain != null) {
            m_map.putBytes(TAG_DOMAIN, m_domain);
        } else {
            m_map.putBytes(TAG_DOMAIN, new byte[] {});
        }
        m_map.putInt(TAG_SRC_SUBNET, m_srcSubnet);
        m_map.putInt(TAG_SRC_NODE, m_srcNode);
        m_map.putBytes(TAG_SRC_ID, m_srcId);
        m_map.putInt(TAG_ADDRESS_TYPE, m_addressType);
        m_map.putInt(TAG_DST_SUBNET, m_dstSubnet);
        m_map.putInt(TAG_DST_NODE, m_dstNode);
        m_map.putInt(TAG_DST_GROUP, m_dstGroup);
        m_map.putBoolean(TAG_PRIORITY, m_priority);
        m_map.putBoolean(TAG_AUTH, m_auth);
    }

    /**
     * Returns a blank signal whose fields keep Java defaults (zeros, false and null arrays) until
     * they are set.
     */
    public SoapData createNewData() {
        return new Eia709Signal();
    }

    public String getTypeName() {
        return "EIA709Signal";
    }
    
    /**
     * Primitive fields are boxed into the map, and the arrays are placed in it as the field values
     * themselves.
     */
    public Map toMap() {
        final Map ret = new HashMap();
        ret.put(TAG_SERVICE, m_service);
        ret.put(TAG_DOMAIN, m_domain);
        ret.put(TAG_SRC_ID, m_srcId);
        ret.put(TAG_SRC_SUBNET, m_srcSubnet);
        ret.put(TAG_SRC_NODE, m_srcNode);
        ret.put(TAG_ADDRESS_TYPE, m_addressType);
        ret.put(TAG_DST_SUBNET, m_dstSubnet);
        ret.put(TAG_DST_NODE, m_dstNode);
        ret.put(TAG_DST_GROUP, m_dstGroup);
        ret.put(TAG_PRIORITY, m_priority);
        ret.put(TAG_AUTH, m_auth);
        ret.put(Eia709Signal.TAG_APPLICATION_CODE, Eia709Signal.APPLICATION_CODE_NONE);
        return ret;
    }
    
    /**
     * Gives the hex bytes joined by dots, then the bytes as characters in quotes. For {0x01, 0x41}
     * the hex part is "0x01.41" and the text part is ".A", because 0x01 is not a letter or digit,
     * so the result is 0x01.41 (".A"). An empty array gives 0x ("").
     */
    public String formatByteArray(byte[] data) {
        if(data == null) {
            return "<null>";
        }
        final StringBuilder ret = new StringBuilder();
        final Formatter formatter = new Formatter(ret);
        formatter.format("0x");
        for(int i = 0; i < data.length; i++) {
            if(i != 0) {
                ret.append('.');
            }
            // For a negative byte, the Formatter prints it as unsigned, so the byte 0xff gives
            // "ff" rather than a sign.
            formatter.format("%02x", data[i]);
        }
        String val = ret.toString();
        val += " (\"";
        // The second pass keeps letters and digits and turns every other byte into a dot, so each
        // byte gives exactly one character.
        for(int i = 0; i < data.length; i++) {
        	// The mask keeps bytes 0x80 and above in the range U+0080 to U+00FF
        	// before the letter test.
        	char formatedChar = (char)(data[i] & 0xff);
        	if(!Character.isLetterOrDigit(formatedChar)){
        		formatedChar = '.';
        	}
            val += formatedChar;
        }
        val += "\")";
        return val;
    }
}
