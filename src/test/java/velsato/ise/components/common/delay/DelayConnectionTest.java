/*
 * Pairs two DelayConnections. A signal received by the first goes out after the delay through the
 * second, onto a net. The test polls that net and then compares the telegram bytes, the baud rate,
 * the timestamp and the voltage at one sample time.
 */
package velsato.ise.components.common.delay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.signal.ft1_2.AbstractFT1_2Signal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;

public class DelayConnectionTest {

	@Test
	public void aDelayedTelegramArrivesUnchanged() throws Exception {
		DelayConnection in = new DelayConnection();
		DelayConnection out = new DelayConnection();
		in.setConnection(out);
		in.setDelay(10);
		in.setPower(true);
		InternalNet net = new InternalNet("out");
		net.addNode(out);
		FT1_2DataSignal sent = new FT1_2DataSignal(1000, 19200, 5f, 0f, AbstractFT1_2Signal.DIRECTION_A2B, true, 0, 510,
				new byte[] { 1, 2, 3 }, 0);
		byte[] telegram = sent.toByteArray();

		in.receiveSignal(sent);
		// Polls at most 200 times 10 ms, about 2 s, for the delayed signal to appear.
		for (int i = 0; i < 200 && net.getCurrentSignal() == null; i++)
			Thread.sleep(10);

		FT1_2DataSignal arrived = (FT1_2DataSignal) net.getCurrentSignal();
		assertArrayEquals(telegram, arrived.toByteArray());
		assertEquals(19200, arrived.getBaudrate());
		// The arrival keeps the sender's timestamp of 1000, so the delay does not shift the
		// signal's own time.
		assertEquals(1000, arrived.getTimestamp());
		// The sample time is 1000 + 3 × 1000000000 / 19200 = 1000 + 156250 = 157250, three bit
		// times into the telegram. The comparison tolerance is 0, so the waveform must match
		// exactly, not only the bytes.
		assertEquals(sent.getVoltage(1000 + 3 * 1000000000L / 19200), arrived.getVoltage(1000 + 3 * 1000000000L / 19200), 0f);
	}
}
