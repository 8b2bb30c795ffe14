/*
 * Continuous signal holding one fixed voltage, which both getVoltage methods return whatever the
 * timestamp. fromSoap and toSoap carry it under the key voltage. getInfo shows it rounded and
 * toString shows it raw.
 */
package velsato.ise.framework.signal.continuous;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.SignalInfo;

/**
 * This class represents a constant voltage.
 */
public class VoltageSignal extends AbstractContinuousSignal {
	private float voltage;

	public VoltageSignal() {
		super();
		// A blank instance reports 0 V until fromSoap sets a value.
		voltage = 0;
	}

	public VoltageSignal(long timestamp, float voltage) {
      super(timestamp);
      this.voltage = voltage;
	}
	public SoapData createNewData() {
		return new VoltageSignal();
	}

	public void fromSoap() {
		voltage = m_map.getFloat("voltage");
	}

	public List getInfo() {
		List list = new ArrayList();
		// The DecimalFormat pattern 0.00 always shows two decimals, so 3.3 becomes 3.30V and 12
		// becomes 12.00V; the decimal separator follows the default locale.
		list.add(
				new SignalInfo("voltage",
						(new DecimalFormat("0.00").format(
								voltage)) + "V"));
		return list;
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#getName()
	 */
	public String getName() {
		return "Voltage Signal";
	}

	public String getTypeName() {
		return "VoltageSignal";
	}

	@Override
	public float getVoltage() {
		return voltage;
	}

	@Override
	public float getVoltage(long timestamp) {
		return voltage;
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.AbstractSignal#processAttachments()
	 */
	@Override
	public void processAttachments() {
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#toSoap()
	 */
	public void toSoap() {
		m_map.putFloat("voltage", voltage);
	}
	
/**
 * Returns the voltage value of this signal as a String object
 */
	@Override
	public String toString() {
		String result = "Voltage Signal: ";
		// Uses the raw float text without rounding, so 3.3 shows as 3.3 V.
		result += voltage + " V";
		return result;
	}
}
