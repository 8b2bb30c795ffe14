/*
 * Base for signals that carry a timestamp, a typed property map and a map of attachments.
 * setMapInternal and getMapInternal move data between the map and the fields. The timestamp is
 * handled here under the key timestamp, and subclass fields are handled through fromSoap and
 * toSoap.
 */
package velsato.ise.framework.signal;

import java.util.Hashtable;
import java.util.Map;

import velsato.editor.TypedProperties;

public abstract class AbstractSignal implements ISignal {

	public Map soapAttachments = new Hashtable();
	public TypedProperties m_map = new TypedProperties();
	public long m_timestamp;
	
	/**
	 * constructor for data consumption
	 */
	public	AbstractSignal() {
	    super();
	}
	
	public	AbstractSignal(long timestamp) {
		this();
		this.m_timestamp = timestamp;
	}
	
	public void setAttachmentsInternal(Map attachments) {
		soapAttachments = attachments;
	}
	
	public Map getAttachments() {
		return soapAttachments;
	}
	
	public TypedProperties getMap() {
		return m_map;
	}
	
	public void setMapInternal(TypedProperties data) {
		m_map = data;
		// The timestamp is read before fromSoap, so subclasses can use m_timestamp while decoding,
		// as NetErrorSignal does.
		m_timestamp = m_map.getLong("timestamp");
		fromSoap();
	}
	
	public TypedProperties getMapInternal() {
		// Writes the current field values into the stored map and returns that same map object.
		m_map.putLong("timestamp", m_timestamp);
		toSoap();
		return m_map;
	}
	
	public String getSoapDataName() {
	  return "Signal";
	}
	
	public long getTimestamp() {
	  return m_timestamp;
	}
	
	public abstract void processAttachments();
	
	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#toString()
	 */
	@Override
	public String toString() {
		// Display text is the subclass's getName.
		return getName();
	}
	
}
