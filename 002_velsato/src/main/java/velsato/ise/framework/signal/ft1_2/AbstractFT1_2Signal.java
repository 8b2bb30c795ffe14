/*
 * Shared base for FT1.2 telegrams that carry a control byte. It holds the direction, frame count
 * bit, frame count valid bit and function code. It can build these from a packed control byte or
 * pack them again with getControlByte, and it stores them with the timing fields in m_map.
 * Subclasses supply toByteArray and getChecksum, and they use getFrameSample to turn each byte
 * into bit levels for getVoltage.
 */
package velsato.ise.framework.signal.ft1_2;

import velsato.ise.framework.signal.AbstractCommunicationSignal;

public abstract class AbstractFT1_2Signal extends AbstractCommunicationSignal {
	
	public static final int DIRECTION_B2A = 0;
	public static final int DIRECTION_A2B = 1;
	
	public static final int SEND_RESET = 0;
	public static final int SEND_UDAT = 3;
	
	public int m_char_guard_time = 0;
	public int m_exchange_timeout = 510;
	public int m_line_idle_timeout = 33;
	public int m_repeat_limit = 3;
	public int m_direction = DIRECTION_A2B;
	public boolean m_frame_count_bit = false;
	public boolean m_frame_count_bit_valid = false;
	public int m_functionCode = 0;
	
	public AbstractFT1_2Signal(){
	}

	public AbstractFT1_2Signal(long timestamp, int baudrate, float amplitude, float offset, 
			int direction, boolean frameCountBit, boolean frameCountBitValid, int functionCode, int charGuardTime, 
			int exchangeTimeout, int deltaTime_us) {
		super(timestamp, baudrate, amplitude, offset, deltaTime_us);
		m_direction = direction;
		m_frame_count_bit = frameCountBit;
		m_frame_count_bit_valid = frameCountBitValid;
		m_functionCode = functionCode;
		m_char_guard_time = charGuardTime;
		m_exchange_timeout = exchangeTimeout;
	}

	/**
	 * Unpacks the control byte with division and remainders: bit 7 is the direction, bit 5 the
	 * frame count bit, bit 4 the valid bit and the low four bits the function code, while bit 6 is
	 * dropped. For example, 0x73 (115) gives direction 0, both flags true and function code 3.
	 */
	public AbstractFT1_2Signal(long timestamp, int baudrate, float amplitude, float offset, 
			int controlByte, int charGuardTime, int exchangeTimeout, int deltaTime_us) {
		super(timestamp, baudrate, amplitude, offset, deltaTime_us);
		m_direction = controlByte/128;
		int r = controlByte%128;
		if(r%64/32 > 0) m_frame_count_bit = true;
		r = r%64;
		if(r%32/16 > 0) m_frame_count_bit_valid = true;
		r = r%32;
		m_functionCode = r%16;
		m_char_guard_time = charGuardTime;
		m_exchange_timeout = exchangeTimeout;
		
	}
	
	public void fromSoap() {
		m_char_guard_time = m_map.getInt("char_guard_time");
		m_exchange_timeout = m_map.getInt("exchange_timeout");
		m_line_idle_timeout = m_map.getInt("line_idle_timeout");
		m_repeat_limit = m_map.getInt("repeat_limit");
		m_direction = m_map.getInt("direction");
		m_frame_count_bit = m_map.getBoolean("fcb");
		m_frame_count_bit_valid = m_map.getBoolean("fcv");
		m_functionCode = m_map.getInt("functionCode");		
	}

	public abstract int getChecksum();

	/**
	 * Always sets bit 6, so the 0x73 example packs back to 0+64+32+16+3 = 115. m_functionCode is
	 * added unmasked, so it must stay within 0 to 15 to leave the flag bits unchanged.
	 */
	public int getControlByte() {
		int r = 0;
		r = r + m_direction * 128;
		r = r + 64; // control bit send_request
		if(m_frame_count_bit) r = r + 32;
		if(m_frame_count_bit_valid) r = r + 16;
		r = r + m_functionCode;
		return r;
	}

	public int getDirection() {
		return m_direction;
	}

	public boolean getFrameCountBit() {
		return m_frame_count_bit;
	}

	public boolean getFrameCountBitValid() {
		return m_frame_count_bit_valid;
	}

	/**
	 * Samples one 11-bit character at offset nanoseconds from its start. The bit index is offset
	 * divided by the bit time 1e9/baudrate. Index 0 is the low start bit, 1 to 8 are data bits
	 * with the least significant first, 9 is even parity from PARITY_EVEN_LOOKUP and 10 is the
	 * high stop bit; later indices give 0. At 9600 baud a bit lasts 104166 ns, so offset 300000 is
	 * index 2, which is data bit 1.
	 */
	public int getFrameSample(byte ft1_2Value, long offset) {
		int res = 0;
		int bits = (int) (offset / (1000000000L / m_baudrate));
		if (bits == 0)
			res = 0; // start bit
		else if (bits < 9) {
			res = (ft1_2Value >> (bits - 1)) & 0x01;
		}
		else if (bits < 10) {
			res = PARITY_EVEN_LOOKUP[ft1_2Value & 0xFF];
		}
		else if (bits < 11) {
			res = 1; // stop bit
		}		
		return res;	
	}

	public int getFunctionCode() {
		return m_functionCode;
	}
	
	/**
	 * Returns the high level voltage (offset plus amplitude).
	 * 
	 */
	public float getVoltage() {
		return m_offset+m_amplitude;
	}

	public void processAttachments() {
	}

	public abstract byte[] toByteArray();
	
	public void toSoap() {
		m_map.put("char_guard_time", m_char_guard_time);
		m_map.put("exchange_timeout", m_exchange_timeout);
		m_map.put("line_idle_timeout", m_line_idle_timeout);
		m_map.put("repeat_limit", m_repeat_limit);
		m_map.put("direction", m_direction);
		m_map.put("fcb", m_frame_count_bit);
		m_map.put("fcv", m_frame_count_bit_valid);
		m_map.put("functionCode", m_functionCode);
	}	
	
}
