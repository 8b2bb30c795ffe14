/*
 * Puts a sender and a receiver on one InternalNet. With matching 9600-baud, 8-bit, 1-stop-bit
 * settings, the written bytes land in the receiver's buffer and the net reports no error. When the
 * settings differ, the receiver gets nothing and the net's error names the settings that differ.
 */
package velsato.ise.arch.jcvm.component.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import velsato.ise.framework.net.InternalNet;

public class SerialLineTest {

	private final Serial_TXD txd = new Serial_TXD();
	private final Serial_RXD rxd = new Serial_RXD();
	private final InternalNet net = new InternalNet("uart");

	/**
	 * JUnit creates a new instance for each test, so each test starts with fresh objects that have
	 * matching settings.
	 */
	public SerialLineTest() {
		txd.setBaudrate(9600);
		txd.setDatabits(8);
		txd.setStopbits(1);
		rxd.setBaudrate(9600);
		rxd.setDatabits(8);
		rxd.setStopbits(1);
		net.addNode(txd);
		net.addNode(rxd);
	}

	@Test
	public void bytesWrittenOnTheSendingSideAreReadOnTheReceivingSide() throws Exception {
		txd.write("ok".getBytes());

		assertNull(net.getError());
		assertEquals(2, rxd.available());
		assertEquals('o', rxd.read());
		assertEquals('k', rxd.read());
		assertEquals(0, rxd.available());
	}

	@Test
	public void mismatchedSettingsAreReportedAndTheBytesDropped() {
		rxd.setParity(Serial_RXD.PARITY_EVEN);
		rxd.setBaudrate(19200);

		txd.write('x');

		assertEquals(0, rxd.available());
		// Only baud rate and parity were changed, so only they are listed, comma-separated, with
		// baud rate first.
		assertEquals("baud rate, parity", net.getError().getReason());
	}
}
