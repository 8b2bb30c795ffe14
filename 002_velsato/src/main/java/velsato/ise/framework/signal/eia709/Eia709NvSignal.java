/*
 * Extends the EIA-709 signal with four network-variable fields (selector, value bytes, id, data
 * type) and carries them through each conversion the parent defines. Every override calls the
 * parent first, so base entries come before NV entries in maps, info lists and the SOAP map. The
 * map constructor and toMap mirror each other on the same tag keys, and fromSoap and toSoap do the
 * same on the inherited m_map, except that a null id is left out when writing.
 */
package velsato.ise.framework.signal.eia709;

import java.util.List;
import java.util.Map;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.SignalInfo;

public class Eia709NvSignal extends Eia709Signal {

    // NV data
    public static final String TAG_VALUE = "value";
    public static final String TAG_SELECTOR = "selector";
    public static final String TAG_ID = "id";
    public static final String TAG_DATA_TYPE = "type";
    
    public static final String INFO_VALUE = "value";
    public static final String INFO_SELECTOR = "selector";
    public static final String INFO_ID = "id";
    public static final String INFO_DATA_TYPE = "type";

    public int m_selector;
    public byte[] m_value;
    public String m_id;
    public int m_dataType;

    public Eia709NvSignal() {
    }

    /**
     * Base fields are read by super first. Selector and type are unboxed, so a map lacking either
     * throws NullPointerException, while a missing value or id just leaves null.
     */
    public Eia709NvSignal(Map map) {
        super(map);
        m_selector = (Integer)map.get(TAG_SELECTOR);
        m_value = (byte[])map.get(TAG_VALUE);
        m_id = (String)map.get(TAG_ID);
        m_dataType = (Integer)map.get(TAG_DATA_TYPE);
    }

    /**
     * Inherits the parent's rule that an unsupported address type throws before any NV entry is
     * added.
     */
    public List getInfo() {
        final List ret = super.getInfo();
        ret.add(new SignalInfo(INFO_SELECTOR, Integer.toString(m_selector)));
        ret.add(new SignalInfo(INFO_VALUE, formatByteArray(m_value)));
        ret.add(new SignalInfo(INFO_ID, m_id == null ? "<null>" : m_id));
        ret.add(new SignalInfo(INFO_DATA_TYPE, Integer.toString(m_dataType)));
        return ret;
    }

    public String getName() {
        return "EIA-709 Network Variable";
    }

	public Map toMap() {
		final Map ret = super.toMap();
        ret.put(TAG_SELECTOR, m_selector);
        ret.put(TAG_VALUE, m_value);
        // The id key is omitted when null, so a round trip through the map yields null again
        // rather than a stored null entry.
        if(m_id != null) {
            ret.put(TAG_ID, m_id);
        }
        ret.put(TAG_DATA_TYPE, m_dataType);
        // This must follow super.toMap, which stores APPLICATION_CODE_NONE under the same key;
        // putting NV afterwards overwrites it and marks the map as an NV signal.
        ret.put(Eia709Signal.TAG_APPLICATION_CODE, Eia709Signal.APPLICATION_CODE_NV);
		return ret;
	}
    
    public void fromSoap() {
        super.fromSoap();
        m_selector = m_map.getInt(TAG_SELECTOR);
        m_value = m_map.getBytes(TAG_VALUE);
        m_id = m_map.getString(TAG_ID);
        m_dataType = m_map.getInt(TAG_DATA_TYPE);
    }

    public void toSoap() {
        super.toSoap();
        m_map.putInt(TAG_SELECTOR, m_selector);
        m_map.putBytes(TAG_VALUE, m_value);
        if(m_id != null) {
            m_map.put(TAG_ID, m_id);
        }
        m_map.putInt(TAG_DATA_TYPE, m_dataType);
    }

    /**
     * Returns a blank NV instance whose value and id stay null and numbers zero until set.
     */
    public SoapData createNewData() {
        return new Eia709NvSignal();
    }
}
