package velsato.ise.framework.signal.internal;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.signal.AbstractInternalSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

/**
 * This class defines the KeyboardSignal according to the interfaces
 * from the Signal.
 */

public class KeyboardSignal extends AbstractInternalSignal {

	private String key;

    public KeyboardSignal() {
        // empty constructor needed for unmarshalling
    }

	/**
	 * Constructor
	 * 
	 * @param entityId
	 * @param key
	 */
	public KeyboardSignal(long entityId, String key) {
        super(entityId);
        this.key = key;
	}
	
	public SoapData createNewData() {
		return new KeyboardSignal();
	}
    
    public void fromSoap() {
        // The map key is "pressedKey", not "key"; toSoap must write the same name.
        key = m_map.getString("pressedKey");
    }
   
	/**
	 * Returns the additional information for this signal. 
	 * 
	 * @return Additional information for this signal as <code>SignalInfo</code> entries.
	 */
    public List getInfo() {
        List info = new ArrayList();
        // On a fresh, unfilled instance key is null, and the SignalInfo receives null as its
        // value.
        info.add(new SignalInfo("key", key));
        return info;
    }

	/**
	 * @return Returns the key.
	 */
	public String getKey() {
		return key;
	}

	public String getName() {
		return "Keyboard Signal";
	}
    
    public String getTypeName() {
        return "KeyboardSignal";
    }

    /**
     * Nothing travels as an attachment; the key is carried entirely in the map.
     */
    @Override
    public void processAttachments() {
    }

	/**
	 * @param key The key to set.
	 */
	public void setKey(String key) {
		this.key = key;
	}

	public void toSoap() {
        m_map.put("pressedKey", key);
    }

	/**
	 * Returns the String representation of this signal.
	 * 
	 * @return String representation
	 */
	@Override
	public String toString() {
		return getName() + " - pressed key: " + key;
	}
}
