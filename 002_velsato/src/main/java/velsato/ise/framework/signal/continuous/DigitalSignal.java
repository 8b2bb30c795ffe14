/*
 * Continuous signal holding one of three logic states together with an amplitude and an offset,
 * independent of time. The state decides both the voltage and the displayed text. fromSoap and
 * toSoap move amplitude, offset and state through the map under those key names.
 */
package velsato.ise.framework.signal.continuous;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.SignalInfo;

public class DigitalSignal extends AbstractContinuousSignal {
	/**
	 * State codes. The switch statements below match them by their literal values -1, 0 and 255,
	 * so changing a constant means changing those cases too.
	 */
	public final static int LOW = 0;
	public final static int HIGH = 255;
	public final static int OPEN = -1;
	private int state;
	private float amplitude;
	private float offset;
	
	public DigitalSignal() {
		super();
	}
	
	public DigitalSignal(long timestamp, float amplitude, float offset, int state) {
		super(timestamp);
		this.amplitude = amplitude;
		this.offset = offset;
		this.state = state;
	}
	
	public SoapData createNewData() {
		return new DigitalSignal();
	}

	public void fromSoap() {
		amplitude = m_map.getFloat("amplitude");
	    offset = m_map.getFloat("offset");
	    state = m_map.getInt("state");
	}
	
	
	public List getInfo() {
		List list = new ArrayList();
		// Only the three known states add an entry; any other state value yields an empty list.
		switch (state) {
		case -1: list.add(
				new SignalInfo("state", "OPEN"));
		break;
		case 0: list.add(
				new SignalInfo("state", "LOW"));
		break;
		case 255: list.add(
				new SignalInfo("state", "HIGH"));
		break;

		default:
			break;
		}
		return list;
	}
	
	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#getName()
	 */
	public String getName() {
		return "Digital Signal";
	}
	
	
	public int getState() {
		return state;
	}

	public String getTypeName() {
		return "DigitalSignal";
	}
	
	@Override
	public float getVoltage() {
		// HIGH sits amplitude above offset and LOW sits at offset. With offset 0.5 and amplitude
		// 4.5, HIGH gives 5.0 and LOW gives 0.5; OPEN and any other state give 0.
		if(state == HIGH) {
			return offset + amplitude;
		} else if(state == LOW) {
			return  offset;
		} else {
			return 0;
		}
	}

	@Override
	public float getVoltage(long timestamp) {
		// The level does not vary with time, so the timestamp is ignored.
		return getVoltage();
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
	      m_map.putFloat("amplitude", amplitude);
	      m_map.putFloat("offset", offset);
	      m_map.putInt("state", state);
	}

	@Override
	public String toString() {
		String result = "Digital Signal - State: ";
		// For an unknown state nothing is appended, so the text ends after State:.
		switch (state) {
		case -1: result += "OPEN";
		break;
		case 0: result += "LOW";
		break;
		case 255: result += "HIGH";
		break;

		default:
			break;
		}
		return result;
	}

}
