package velsato.ise.components.ft1_2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import velsato.ise.framework.comm.CommException;
import velsato.ise.framework.comm.rs232.RS232Port;
import velsato.ise.framework.signal.ft1_2.AbstractFT1_2Signal;
import velsato.ise.framework.signal.ft1_2.FT1_2DataSignal;

public class FT1_2OverRS232Test {

	/** A port whose written bytes come back to its reader, as over a loopback plug */
	private static class LoopbackPort extends RS232Port {
		private final BlockingQueue<Integer> bytes = new LinkedBlockingQueue<Integer>();
		private boolean open;

		public void connect(int baudrate, int databits, int stopbits, int parity, int flowControl, int flags) {
			open = true;
		}

		public void disconnect() {
			open = false;
		}

		public boolean isOpen() {
			return open;
		}

		public String getName() {
			return "loopback";
		}

		public int read() throws CommException {
			Integer b = null;
			try {
				b = bytes.poll(10, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
			}
			if (b == null)
				throw new CommException("Timer exceeded");
			return b;
		}

		public void write(int b) {
			bytes.add(b & 0xff);
		}
	}

	@Test
	public void aDataTelegramSentComesBackWithItsData() throws Exception {
		final List<byte[]> received = new Vector<byte[]>();
		FT1_2OverRS232 ft1_2 = new FT1_2OverRS232(new FT1_2Forwarder() {
			protected void sendDataTelegram(int control, byte[] data) {
				received.add(data);
			}
		});
		ft1_2.connect(new LoopbackPort());
		ft1_2.sendDataTelegram(new FT1_2DataSignal(0, 19200, 5f, 0f, AbstractFT1_2Signal.DIRECTION_A2B, false, 0, 0,
				new byte[] { 0x11, 0x22 }, 0));
		for (long end = System.currentTimeMillis() + 5000; received.isEmpty() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
		}
		ft1_2.disconnect();

		assertEquals(1, received.size());
		assertArrayEquals(new byte[] { 0x11, 0x22 }, received.get(0));
	}
}
