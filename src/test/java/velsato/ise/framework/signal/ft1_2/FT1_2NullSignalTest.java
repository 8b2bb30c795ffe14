package velsato.ise.framework.signal.ft1_2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FT1_2NullSignalTest {

	@Test
	public void voltageIsSampledFromTheTimestampOn() {
		long bit = 1000000000L / 9600;
		long timestamp = 1000000000L;
		FT1_2NullSignal signal = new FT1_2NullSignal(timestamp, 9600, 5f, 0f, 0x49, 0, 0, 0);

		// first character is the start byte 0x10: start bit low, data bit 0 low, data bit 4 high
		assertEquals(0f, signal.getVoltage(timestamp + bit / 2), 0f);
		assertEquals(0f, signal.getVoltage(timestamp + 1 * bit + bit / 2), 0f);
		assertEquals(5f, signal.getVoltage(timestamp + 5 * bit + bit / 2), 0f);
	}
}
