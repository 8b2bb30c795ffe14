package velsato.ise.framework.signal.i2c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class I2CResponseSignalTest {

	@Test
	public void laterBytesShowTheirOwnBits() {
		long period = 1000000000 / I2CClockSignal.BAUDRATE;
		I2CResponseSignal signal = new I2CResponseSignal(0, 5f, 0f, new byte[] { 0x00, (byte) 0x80 }, 0, 0);

		// the first bit (bit 7) of the second byte is set: high
		assertEquals(5f, signal.getVoltage(9 * period + period / 2), 0f);
		// its second bit is not: low
		assertEquals(0f, signal.getVoltage(10 * period + period / 2), 0f);
	}
}
