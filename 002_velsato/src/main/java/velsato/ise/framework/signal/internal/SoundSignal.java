package velsato.ise.framework.signal.internal;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.signal.AbstractInternalSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

/**
 * Internal signal carrying a sound frequency.
 */

public class SoundSignal extends AbstractInternalSignal {

	private int frequency;

    public SoundSignal() {
        // empty constructor needed for unmarshalling
    }

    public SoundSignal(long entityId, int frequency) {
        super(entityId);
        this.frequency = frequency;
    }

	public SoapData createNewData() {
		return new SoundSignal();
	}
    
    public void fromSoap() {
        // Reads the key written by toSoap; both names must stay equal.
        frequency = m_map.getInt("frequency");
    }

	/**
	 * @return Returns the frequency.
	 */
	public int getFrequency() {
		return frequency;
	}

	/**
	 * Returns the additional information for this signal. 
	 * 
	 * @return Additional information for this signal as <code>SignalInfo</code> entries.
	 */
    public List getInfo() {
        List info = new ArrayList();
        // Shown with a " Hz" suffix, for example 440 becomes "440 Hz"; the map holds only the bare
        // integer.
        info.add(new SignalInfo("frequency", frequency+" Hz"));
        return info;
    }

    public String getName() {
        return "Sound Signal";
    }
    
    public String getTypeName() {
        return "SoundSignal";
    }

    /**
     * No attachments; the frequency travels only in the map.
     */
    @Override
    public void processAttachments() {
    }

    public void toSoap() {
        m_map.put("frequency", frequency);
    }

	/**
	 * Returns the String representation of this signal.
	 * 
	 * @return String representation
	 */
	@Override
	public String toString() {
		return getName() + " - Frequency: " + frequency + " Hz";
	}
}
