package velsato.ide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Iterator;

import velsato.framework.view.ViewFrameComposite;
import velsato.util.plugin.view.IViewFrame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Assume;
import org.junit.Test;

/**
 * The console on an ethernet port: it connects the stored port, shows what the device sends
 * without sending it back, and sends typed text with the outgoing line break.
 */
public class ConsoleTest {

	@Test
	public void receivedTextIsShownNotSentBackAndTypedTextIsSent() throws Exception {
		EthernetPort port = null;
		for (Iterator i = DriverRegistry.getAllPorts().iterator(); i.hasNext() && port == null;) {
			Object p = i.next();
			if (p instanceof EthernetPort && ((EthernetPort) p).isConnected()) {
				port = (EthernetPort) p;
			}
		}
		Assume.assumeTrue(port != null);

		ServerSocket server = new ServerSocket(0);
		Shell shell = new Shell(Display.getDefault());
		try {
			DefaultProperties properties = new DefaultProperties();
			properties.put("port", port.getName());
			// stored as the port setup stores them: a plain socket (protocol 1) to the server
			ConnectionSettings settings = (ConnectionSettings) PortSettingsFactory.create(port, properties.getProperties(port.getName()));
			settings.update("localhost", null, server.getLocalPort(), 1);
			settings.invoke();
			ViewFrameComposite frame = new ViewFrameComposite(shell, SWT.NONE);
			Configuration console = new Configuration((IViewFrame) frame.getEditorFrame(), properties, null, null);

			// the ports are read on a thread of their own, which reports on the display thread
			server.setSoTimeout(50);
			Socket device = null;
			for (long end = System.currentTimeMillis() + 10000; device == null && System.currentTimeMillis() < end;) {
				pump(50);
				try {
					device = server.accept();
				} catch (SocketTimeoutException e) {
					// not yet
				}
			}
			device.getOutputStream().write("ping\r\n".getBytes());
			TerminalView terminal = find(shell);
			long end = System.currentTimeMillis() + 10000;
			while (!terminal.text.getText().contains("ping") && System.currentTimeMillis() < end) {
				pump(50);
			}
			pump(500);
			assertTrue(terminal.text.getText().contains("ping"));
			InputStream in = device.getInputStream();
			assertEquals(0, in.available());

			console.send("abc\n".toCharArray(), "abc\n".getBytes());
			device.setSoTimeout(5000);
			byte[] typed = new byte[5];
			for (int n = 0; n < typed.length;) {
				n += in.read(typed, n, typed.length - n);
			}
			assertEquals("abc\r\n", new String(typed));
			console.cleanup();
			device.close();
		} finally {
			shell.dispose();
			server.close();
		}
	}

	private static TerminalView find(Composite parent) {
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof TerminalView) {
				return (TerminalView) children[i];
			}
			if (children[i] instanceof Composite) {
				TerminalView found = find((Composite) children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void pump(long millis) throws InterruptedException {
		Display display = Display.getDefault();
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				Thread.sleep(10);
			}
		}
	}
}
