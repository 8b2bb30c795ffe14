/*
 * Models the short telegram as a timed signal of four 11-bit characters starting at m_timestamp.
 * toByteArray and getVoltage emit the same sequence, and duration gives its total length.
 * createACK uses that length to start an acknowledgement where this frame ends. No data passes
 * through attachments, so processAttachments does nothing.
 */
package velsato.ise.framework.signal.ft1_2;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.SignalInfo;

/**
 * Short frame: 0x10, control, checksum, 0x16. It carries no user data, so the checksum equals the
 * control byte.
 */
public class FT1_2NullSignal extends AbstractFT1_2Signal {
	
	public static final int START_BYTE = 0x10;
	public static final int END_BYTE = 0x16;
	
	
	public FT1_2NullSignal() {
	}
	
	public FT1_2NullSignal(long timestamp, int baudrate, float amplitude, float offset,
			int controlByte, int charGuardTime, int exchangeTimeout, int deltaTime_us) { 
		super(timestamp, baudrate, amplitude, offset, controlByte, charGuardTime, exchangeTimeout, deltaTime_us);
	}
	
	public FT1_2NullSignal(long timestamp, int baudrate, float amplitude, float offset, 			
			int direction, int functionCode, int charGuardTime, int exchangeTimeout, int deltaTime_us) {		
		// Both flag arguments are false and the caller chooses the function code, unlike the data
		// telegram's constructor that fixes SEND_UDAT.
		super(timestamp, baudrate, amplitude, offset, direction, false, false, functionCode, charGuardTime, exchangeTimeout, deltaTime_us);
	}
	
	public FT1_2ACKSignal createACK() {
		// Timestamp plus duration puts the acknowledgement directly after the last character.
		return new FT1_2ACKSignal(m_timestamp + duration(), m_baudrate, m_amplitude, m_offset, 0);		
	}

	public SoapData createNewData() {
		return new FT1_2NullSignal();
	}

	public long duration() {
		if(m_baudrate > 0){
			// At 9600 baud, 1000000000 / 9600 = 104166 ns per bit, giving 4583304 ns.
			return 44 * (1000000000L / m_baudrate); // 4 bytes of 11 bits each
		}
		return 0;
	}

	public int getChecksum() {
		return getControlByte();
	}
	
	public List getInfo() {
		List l = new ArrayList();
		l.add(new SignalInfo("control", Integer.toBinaryString(getControlByte())));
		l.add(new SignalInfo("checksum", "0x" + Integer.toHexString(0xFF & getChecksum())));
		return  l;
	}

	public String getName() {
		return "FT1.2 Null Telegram";
	}

	public String getTypeName() {
		return "FT1_2NullSignal";
	}

	/**
	 * offset is absolute and is made relative to m_timestamp here. Characters follow toByteArray
	 * order. From the fifth character on, the high level is returned.
	 */
	public float getVoltage(long offset) {
		int res;
		offset = offset - m_timestamp;
		if(m_baudrate > 0){
			long telegram_duration = 11 * (1000000000L / m_baudrate);
			// telegram_duration is one character time, so bytes indexes the character and offset
			// is reduced to the time inside it.
			int bytes = (int)(offset / telegram_duration);
			offset = offset - bytes * telegram_duration;
			// Stays 1 (high) for any index past the end character.
			res = 1;
			if(bytes < 1) {		
				res = getFrameSample((byte) START_BYTE, offset);
			}
			else if(bytes < 2) {		
				res = getFrameSample((byte) getControlByte(), offset);
			}
			else if(bytes < 3) {		
				res = getFrameSample((byte) getChecksum(), offset);
			}
			else if(bytes < 4) {		
				res = getFrameSample((byte) END_BYTE, offset);
			}
			return m_offset + res * m_amplitude;
		}
		// A baud rate of zero or less has no timing, so the line is reported high.
		return m_offset + m_amplitude;
	}

	public void processAttachments() {
	}

	public byte[] toByteArray() {
		byte[] byteData = new byte[4];
		byteData[0] = (byte) START_BYTE;
		byteData[1] = (byte) getControlByte();
		byteData[2] = (byte) getChecksum();
		byteData[3] = (byte) END_BYTE;
		return byteData;
	}

	
}
