/*
 * Models a long-format telegram (0x68, length twice, 0x68, control, data bytes, checksum, 0x16) as
 * a timed signal that starts at m_timestamp. toByteArray lays out these characters, and getVoltage
 * replays the same order as a waveform of 11-bit characters. duration gives the frame time, which
 * createACK uses to place an acknowledgement right after the frame. The data bytes pass through
 * the inherited SOAP mapping as an attachment: toSoap stores them and processAttachments reads
 * them back.
 */
package velsato.ise.framework.signal.ft1_2;

import java.util.ArrayList;
import java.util.List;

import velsato.editor.SoapData;
import velsato.ise.framework.signal.SignalInfo;

public class FT1_2DataSignal extends AbstractFT1_2Signal {
				
	public static final int START_BYTE = 0x68;
	public static final int END_BYTE = 0x16;
	
	private byte[] data;

	/**
	 * Leaves data null. createNewData uses this form, and processAttachments fills data in later.
	 */
	public FT1_2DataSignal(){
	}
		
	public FT1_2DataSignal(long timestamp, int baudrate, float amplitude, float offset, 
			int direction, boolean frameCountBit, int charGuardTime, int exchangeTimeout, byte[] data, int deltaTime_us) {		
		// The function code is fixed to SEND_UDAT here, while the other constructor takes a
		// ready-made control byte.
		super(timestamp, baudrate, amplitude, offset, direction, frameCountBit, true, SEND_UDAT, charGuardTime, exchangeTimeout, deltaTime_us);
		this.data = data;
	}
	
	public FT1_2DataSignal(long timestamp, int baudrate, float amplitude, float offset, 
			int controlByte, int charGuardTime, int exchangeTimeout, byte[] data, int deltaTime_us) {	
		super(timestamp, baudrate, amplitude, offset, controlByte, charGuardTime, exchangeTimeout, deltaTime_us);
		this.data = data;
	}

	public FT1_2ACKSignal createACK() {
		return new FT1_2ACKSignal(m_timestamp + duration(), m_baudrate, m_amplitude, m_offset, 0);
	}

	public SoapData createNewData() {
		return new FT1_2DataSignal();
	}

	public long duration() {
		if(m_baudrate > 0){
			// Nanoseconds per bit, using integer division: 104166 ns at 9600 baud. With two data
			// bytes the result is 104166 * 9 * 11 = 10312434 ns.
			long bit_time = 1000000000L / m_baudrate;
			int bytes = 7; // start, 2*length, start, control, checksum, end
			if(data != null) bytes = bytes + data.length;
			return bit_time * bytes * 11;
		}
		return 0;
	}

	public void fromSoap() {
		super.fromSoap();		
	}
	
	public int getChecksum() {
		int sum = getControlByte();
		// Bytes are signed, so 0x80 adds -128. Callers use only the low eight bits, through a cast
		// or a 0xFF mask, and those still equal the sum modulo 256: 0x53 + 0x80 gives 0xD3.
		for(int i=0; i<data.length; i++)
			sum = sum + data[i]; 
		return sum;
	}
	
	public byte[] getData() {
		return data;
	}

	public List getInfo() {
		List l = new ArrayList();		
		l.add(new SignalInfo("control", Integer.toBinaryString(getControlByte())));
		String s = "";
		if(data != null){
			for(int i=0; i<data.length; i++){
				s = s + "0x" + Integer.toHexString(0xFF & data[i]) + " ";
			}
		}
		l.add(new SignalInfo("data", s));
		if(data != null) l.add(new SignalInfo("checksum", "0x" + Integer.toHexString(0xFF & getChecksum())));		
		return  l;
	}

	public String getName() {
		return "FT1.2 Data Telegram";
	}

	public String getTypeName() {
		return "FT1_2DataSignal";
	}
	
	public float getVoltage(long offset) {
		int res;	
		offset = offset - m_timestamp;
		if(m_baudrate > 0){
			// Despite the name, this is one character time of 11 bits. So bytes is the index of
			// the current character, and offset becomes the time inside it.
			long telegram_duration = 11 * (1000000000L / m_baudrate);
			int bytes = (int)(offset / telegram_duration);
			offset = offset - bytes * telegram_duration;
			// High level, kept once bytes is past the end character.
			res = 1;
			if(bytes < 1) {		
				res = getFrameSample((byte) START_BYTE, offset);
			}
			else if(bytes < 3) {		
				// Indices 1 and 2 both send the length field, which is the data count plus one for
				// the control byte.
				res = getFrameSample((byte) (data.length+1), offset);
			}	
			else if(bytes < 4) {		
				res = getFrameSample((byte) START_BYTE, offset);
			}
			else if(bytes < 5) {		
				res = getFrameSample((byte) getControlByte(), offset);
			}
			else if(bytes < 5 + data.length) {		
				res = getFrameSample(data[bytes-5], offset);
			}
			else if(bytes < 5 + data.length + 1) {
				res = getFrameSample((byte) getChecksum(), offset);
			}
			else if(bytes < 5 + data.length + 2) {
				res = getFrameSample((byte) END_BYTE, offset);
			}
			return m_offset + res * m_amplitude;
		}
		// Without a positive baud rate there is no timing, so the line reads as constantly high.
		return m_offset + m_amplitude;
	}

	public void processAttachments() {
		data = (byte[]) soapAttachments.get("data");		
	}

	public byte[] toByteArray() {
		byte[] byteData = null;
		byteData = new byte[7+data.length];
		byteData[0] = (byte) START_BYTE;
		byteData[1] = (byte) (data.length+1);
		byteData[2] = (byte) (data.length+1);
		byteData[3] = (byte) START_BYTE;
		byteData[4] = (byte) getControlByte();
		for(int i=0; i<data.length; i++) byteData[5+i] = data[i];
		byteData[5+data.length] = (byte) getChecksum(); // checksum byte
		byteData[6+data.length] = (byte) END_BYTE;
		return byteData;
	}

	public void toSoap() {
		super.toSoap();
		soapAttachments.put("data", data);
	}
	
}
