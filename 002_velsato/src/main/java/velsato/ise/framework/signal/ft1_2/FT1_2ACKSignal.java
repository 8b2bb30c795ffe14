/*
 * Models the single-character FT1.2 acknowledgement 0xE5, which has no fields, so fromSoap and
 * toSoap do nothing. Its waveform is one 11-bit character that starts at m_timestamp.
 */
package velsato.ise.framework.signal.ft1_2;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.AbstractCommunicationSignal;
import velsato.ise.framework.signal.SignalInfo;

public class FT1_2ACKSignal extends AbstractCommunicationSignal {
	
	public static final int ACK = 0xe5;	
	
	public FT1_2ACKSignal(){
	}

	public FT1_2ACKSignal(long timestamp, int baudrate, float amplitude, float offset, int deltaTime_us) {
		super(timestamp, baudrate, amplitude, offset, deltaTime_us);
	}

	public SoapData createNewData() {
		return new FT1_2ACKSignal();
	}

	public long duration() {
		if(m_baudrate > 0){		
			return 11 * (1000000000L / m_baudrate);
		}
		return 0;
	}

	public void fromSoap() {
	}

	public List getInfo() {
		List l = new ArrayList();
		l.add(new SignalInfo("frame","0xE5"));
		return l;
	}

	public String getName() {
		return "FT1.2 ACK Signal";
	}

	public String getTypeName() {
		return "FT1_2ACKSignal";
	}

	public float getVoltage() {
		return m_offset+m_amplitude;
	}

	/**
	 * Converts the absolute time into bits since m_timestamp. Bit 0 and any index past 10 stay at
	 * m_offset. Bits 1 to 8 follow 0xE5 with the least significant bit first, and bit 10 is the
	 * high stop level.
	 */
	public float getVoltage(long offset) {
		int res;
		float value = m_offset;

		offset = offset - m_timestamp;
		int bits = (int) (offset / (1000000000L / m_baudrate));
		if (bits != 0) {
			if (bits < 9) {
				res = (ACK >> (bits - 1)) & 0x01;
				value = m_offset + res * m_amplitude;
			}
			else if (bits < 10) {
				res = PARITY_EVEN_LOOKUP[1];
				value = m_offset + res * m_amplitude;
			}
			else if (bits < 11) {
				// stop bit
				value = m_offset + m_amplitude; 
			}
		}
		return value;
	}

	public void processAttachments() {
	}

	public void toSoap() {
	}

	
	
}
