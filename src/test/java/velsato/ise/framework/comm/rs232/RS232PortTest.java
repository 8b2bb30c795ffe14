package velsato.ise.framework.comm.rs232;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.editor.DeviceScanner;
import velsato.editor.UsbDevice;

/**
 * The serial forwarder's path to a host port (RS232Driver, RS232Port over gnu.io, or
 * RS232PortOverUSB over an FTDI device) on a socat pty pair: the port is one end, the test talks
 * to the other end as the device would.
 */
public class RS232PortTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Process socat;
	private RS232Port port;

	@After
	public void tearDown() {
		if (port != null) port.disconnect();
		if (socat != null) socat.destroy();
	}

	/** Starts socat on a pty pair in the test's folder; returns the port's end and the device's end. */
	private File[] ptyPair() throws Exception {
		// short names of their own: gnu.io locks a port by its file name in /var/lock, and its
		// native library overflows on a long path
		String id = folder.getRoot().getName().substring(folder.getRoot().getName().length() - 6);
		File ttyA = new File(folder.getRoot(), "A" + id);
		File ttyB = new File(folder.getRoot(), "B" + id);
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + ttyA, "pty,raw,echo=0,link=" + ttyB)
				.inheritIO().start();
		while (!ttyA.exists() || !ttyB.exists()) Thread.sleep(10);
		System.setProperty("gnu.io.rxtx.SerialPorts", ttyA.getPath());
		return new File[] { ttyA, ttyB };
	}

	@Test(timeout = 30000)
	public void bytesPassBothWays() throws Exception {
		File[] pair = ptyPair();
		File ttyA = pair[0];
		File ttyB = pair[1];

		for (RS232Port p : RS232Driver.getDefaultInstance().getPorts()) {
			if (p.getName().equals(ttyA.getPath())) port = p;
		}
		assertNotNull("port listed", port);
		port.connect(19200, RS232Port.DATABITS_8, RS232Port.STOPBITS_1, RS232Port.PARITY_NONE,
				RS232Port.FLOWCONTROL_NONE, 100);

		InputStream device = new FileInputStream(ttyB);
		OutputStream deviceOut = new FileOutputStream(ttyB);
		port.write("ping".getBytes("US-ASCII"));
		byte[] got = new byte[4];
		for (int n = 0; n < 4;) n += device.read(got, n, 4 - n);
		assertEquals("ping", new String(got, "US-ASCII"));

		deviceOut.write("pong".getBytes("US-ASCII"));
		StringBuilder read = new StringBuilder();
		while (read.length() < 4) {
			try {
				read.append((char) port.read());
			} catch (velsato.ise.framework.comm.CommException timeOut) {
			}
		}
		assertEquals("pong", read.toString());
		device.close();
		deviceOut.close();
	}

	@Test(timeout = 30000)
	public void readGivesTheBytesOfAUsbDevice() throws Exception {
		File[] pair = ptyPair();
		System.setProperty("ftd2xx.ports", pair[0].getPath());
		port = new RS232PortOverUSB(new UsbDevice(DeviceScanner.listDevices()[0]), "USB0");
		port.connect(19200, RS232Port.DATABITS_8, RS232Port.STOPBITS_1, RS232Port.PARITY_NONE,
				RS232Port.FLOWCONTROL_NONE, 100);

		OutputStream deviceOut = new FileOutputStream(pair[1]);
		deviceOut.write("pong".getBytes("US-ASCII"));
		StringBuilder read = new StringBuilder();
		while (read.length() < 4) {
			int ch = port.read();
			if (ch >= 0) read.append((char) ch);
		}
		assertEquals("pong", read.toString());
		deviceOut.close();
	}
}
