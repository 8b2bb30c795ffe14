package velsato.ise.framework.signal.internal;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.signal.AbstractInternalSignal;
import velsato.ise.framework.signal.SignalInfo;
import velsato.editor.SoapData;

/**
 * Internal signal carrying a temperature value.
 */

public class TemperatureSignal extends AbstractInternalSignal {

	private float temperature;

    public TemperatureSignal() {
        // empty constructor needed for unmarshalling
    }
    
    /**
     * Constructor
     * 
     * @param entityId
     * @param temperature
     */
    public TemperatureSignal(long entityId, float temperature) {
        super(entityId);
        this.temperature = temperature;
    }

	public SoapData createNewData() {
		return new TemperatureSignal();
	}
    
    public void fromSoap() {
        // Read as a float, matching the float written in toSoap under the same key.
        temperature = m_map.getFloat("temperature");
    }
	/**
	 * Returns the additional information for this signal. 
	 * 
	 * @return Additional information for this signal as <code>SignalInfo</code> entries.
	 */
    public List getInfo() {
        List info = new ArrayList();
        // Rounded to one decimal with a degree-Celsius suffix, for example 21.37f shows "21.4°C".
        // The decimal separator follows the default locale.
        info.add(new SignalInfo("temperature", new DecimalFormat("0.0").format(temperature)+"\u00b0C"));
        return info;
    }

    public String getName() {
        return "Temperature Signal";
    }

    /**
	 * @return Returns the temperature.
	 */
	public float getTemperature() {
		return temperature;
	}
    
    public String getTypeName() {
        return "TemperatureSignal";
    }
    
    @Override
    public void processAttachments() {
    }

	public void toSoap() {
        m_map.put("temperature", temperature);
    }

	/**
	 * Returns the String representation of this signal.
	 * 
	 * @return String representation
	 */
	@Override
	public String toString() {
		// Unlike getInfo, this prints the unrounded float, for example "21.37°C".
		return getName() + " - Temperature: "+temperature+"\u00b0C";
	}
}
