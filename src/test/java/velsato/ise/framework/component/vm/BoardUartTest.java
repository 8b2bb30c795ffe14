package velsato.ise.framework.component.vm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.comm.UART;
import velsato.editor.AttachmentFormat;
import velsato.editor.ContextComponent;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.soap.NetPort;
import velsato.util.library.Library;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UART 0 of the example board (002_velsato/src/main/platform/evb.cmp) in its child VM: what the
 * program writes reaches the simulator on the board's transmit net and is not read back by the
 * program. Starts SWT views in the child: run under xvfb-run.
 */
public class BoardUartTest {

	/** The device program: writes, then writes how many bytes it can read */
	public static class Ping {
		public static void main(String[] args) throws Exception {
			UART uart = new UART(0);
			uart.write("ping".getBytes());
			uart.write(Integer.toString(uart.available()).getBytes());
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final StringBuffer sent = new StringBuffer();

	/** Collects the data the board sends on the net "uart_tx" until it reads as expected */
	private void waitFor(List ports, ContextComponent server, String expected) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !sent.toString().equals(expected) && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
			ports.addAll(server.drainNewNodes());
			for (Iterator it = ports.iterator(); it.hasNext();) {
				for (Iterator signals = ((NetPort) it.next()).getNewSignals().iterator(); signals.hasNext();) {
					Object signal = signals.next();
					if (signal instanceof SerialSignal && "uart_tx".equals(((SerialSignal) signal).getMap().getString("net_id"))) {
						sent.append(new String(((SerialSignal) signal).getData()));
					}
				}
			}
		}
		assertEquals(expected, sent.toString());
	}

	@Test
	public void programDoesNotReadItsOwnOutput() throws Exception {
		File jar = new File(folder.newFolder("platforms"), "evb_platform.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		for (File file : new File("002_velsato/src/main/platform").listFiles()) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		Library library = new Library();
		library.load(jar.getPath());

		SimulatorAdapter.initDirectories();
		Session session = new Session("test");
		session.addLibrary(library);
		session.setDirectory("project", folder.getRoot().getPath());
		session.setDirectory("storage", folder.getRoot().getPath());
		session.setServerPort(session.getNextFreePort(6900));
		ContextComponent server = new ContextComponent(NetPort.class, session.getServerPort(), SignalSoapRegistry.soapFactory);
		server.attachmentFormat = AttachmentFormat.DIME;

		JavaVmLauncher launcher = new JavaVmLauncher("EVB", session);
		launcher.setComponentId("device");
		launcher.setLibraryDescriptions(new ArrayList());
		launcher.setComponentSourceLibraryName("evb_platform.jar/evb");
		launcher.setServerPort(session.getServerPort());
		launcher.init();
		Application application = new Application(folder.newFolder("bin").getPath(), Ping.class.getName());
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < classPath.length; i++) {
			application.addClassPath(classPath[i]);
		}
		launcher.setApplication(application);
		launcher.start(0, 8000, "");
		try {
			List ports = new ArrayList();
			waitFor(ports, server, "ping0");
		} finally {
			server.closeAll();
			launcher.dispose();
			launcher.m_process.destroy();
		}
	}
}
