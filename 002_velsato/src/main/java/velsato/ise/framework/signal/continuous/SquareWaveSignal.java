/*
 * Models a square wave whose output is the offset plus the amplitude during the high part of each
 * period and just the offset during the rest. The constructor or fromSoap sets the four
 * parameters, and toSoap writes them back under the same keys. getInfo and toString show the duty
 * cycle as a percentage and the frequency in Hz.
 */
package velsato.ise.framework.signal.continuous;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractContinuousSignal;
import velsato.ise.framework.signal.SignalInfo;

public class SquareWaveSignal extends AbstractContinuousSignal {
	private float amplitude; // max peak to peak
	private float offset; // 0 point
	/**
	 * Fraction of each period spent high; getInfo and toString multiply it by 100, so 0.25 shows
	 * as 25.0%.
	 */
	private float dutyCycle; 
	/**
	 * In Hz; getVoltage(long) returns only the offset when this is zero or negative.
	 */
	private int frequency;

	public SquareWaveSignal() {
		super();
	}

	public SquareWaveSignal(long timestamp, float amplitude, float offset, float dutyCycle, int frequency) {
		super(timestamp);
		this.amplitude = amplitude;
		this.offset = offset;
		this.dutyCycle = dutyCycle;
		this.frequency = frequency;
	}
	public SoapData createNewData() {
		// Returns an unset instance that fromSoap later fills from m_map.
		return new SquareWaveSignal();
	}

	public void fromSoap() {
		amplitude = m_map.getFloat("amplitude");
		dutyCycle = m_map.getFloat("dutyCycle");
		frequency = m_map.getInt("frequency");
		offset = m_map.getFloat("offset");
	}

	public float getDutyCycle() {
		return dutyCycle;
	}

	public int getFrequency() {
		return frequency;
	}

	public List getInfo() {
		List list = new ArrayList();
		list.add(
				new SignalInfo("dutycycle",
						dutyCycle*100 + "%"));
		list.add(new SignalInfo("frequency", frequency + " Hz"));
		return list;
	}

	/* (non-Javadoc)
	 * @see velsato.ise.framework.signal.ISignal#getName()
	 */
	public String getName() {
		return "Square Wave Signal";
	}

	public String getTypeName() {
		return "SquareWaveSignal";
	}

	@Override
	public float getVoltage() {
		// Only the amplitude is scaled by the duty cycle, e.g. 0 + 0.25 * 5 = 1.25.
		return offset + dutyCycle * amplitude;
	}

	@Override
	public float getVoltage(long timestamp) { // time in ns
		if(frequency > 0) { 
			// A duty cycle of exactly 0 or 1 returns the constant level before any period
			// arithmetic.
			if(dutyCycle == 0) return offset;
			if(dutyCycle == 1) return offset + amplitude;
			// Integer nanoseconds, e.g. 1000 Hz gives 1,000,000 ns; at duty 0.25 the first 250,000
			// ns of each period are high.
			long period = 1000000000L / frequency;
			long timePart = timestamp % period;
			if (timePart < dutyCycle*period) {
				System.out.println("SquareWaveSignal().getVoltage(long2): " + (offset + amplitude));
				return offset + amplitude;
			} else {
				return offset;
			}
		} else {
			return offset; 
		}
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
		m_map.putFloat("dutyCycle", dutyCycle);
		m_map.putInt("frequency", frequency);
		m_map.putFloat("offset", offset);
	}
	
	@Override
	public String toString() {
		String result = "Square Wave Signal - " + dutyCycle*100 + "% @" + frequency + "Hz"; 
		return result;
	}
}
