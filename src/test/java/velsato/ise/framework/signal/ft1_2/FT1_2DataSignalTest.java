package velsato.ise.framework.signal.ft1_2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FT1_2DataSignalTest {

	@Test
	public void parityBitCoversTheWholeCharacter() {
		long bit = 1000000000L / 9600;
		FT1_2DataSignal signal = new FT1_2DataSignal(0, 9600, 5f, 0f, AbstractFT1_2Signal.DIRECTION_A2B, false, 0, 0,
				new byte[] { 0x01 }, 0);

		// first character is the start byte 0x68 (three bits set): even parity bit 1
		assertEquals(5f, signal.getVoltage(9 * bit + bit / 2), 0f);
		// its data bit 3 is set, data bit 0 not
		assertEquals(5f, signal.getVoltage(4 * bit + bit / 2), 0f);
		assertEquals(0f, signal.getVoltage(1 * bit + bit / 2), 0f);
	}

	@Test
	public void checksumCoversTheWholeControlByte() {
		FT1_2DataSignal signal = new FT1_2DataSignal(0, 9600, 5f, 0f, AbstractFT1_2Signal.DIRECTION_A2B, false, 0, 0,
				new byte[] { 0x01 }, 0);

		// control byte 0xD3 (direction, send request, frame count valid, function 3) plus data 0x01
		byte[] frame = signal.toByteArray();
		assertEquals((byte) 0xD3, frame[4]);
		assertEquals((byte) 0xD4, frame[6]);
	}
}
