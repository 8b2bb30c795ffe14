package velsato.ise.framework.component.vm;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.comm.UART;
import velsato.editor.AttachmentFormat;
import velsato.editor.ComponentEditPart;
import velsato.editor.ContextComponent;
import velsato.editor.SimulationEntityLoader;
import velsato.editor.ViewHost;
import velsato.ise.framework.comm.rs232.RS232Sender;
import velsato.ise.framework.net.AbstractNet;
import velsato.ise.framework.net.ISignalReceiver;
import velsato.ise.framework.net.InternalNet;
import velsato.ise.framework.net.NetStateMessage;
import velsato.ise.framework.net.remote.RemoteSignalAdapter;
import velsato.ise.framework.net.remote.RemoteSignalChannel;
import velsato.ise.framework.signal.ISignal;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.signal.serial.SerialSignal;
import velsato.ise.framework.signal.serial.SerialSynchSignal;
import velsato.ise.framework.soap.NetPort;
import velsato.util.component.Component;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.domain.simulation.JavaEntity;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.library.Library;

import org.eclipse.swt.graphics.Point;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * UART 0 of the example board (002_velsato/src/main/platform/evb.cmp) in its child VM: what the
 * program writes reaches the simulator on the board's transmit net and is not read back by the
 * program; what the console's sender sends on the receive net is what the program reads. Starts
 * SWT views in the child: run under xvfb-run.
 */
public class BoardUartTest {

	/** The device program: writes, then writes how many bytes it can read, then echoes what it reads */
	public static class Ping {
		public static void main(String[] args) throws Exception {
			UART uart = new UART(0);
			uart.write("ping".getBytes());
			uart.write(Integer.toString(uart.available()).getBytes());
			while (true) {
				byte[] read = new byte[uart.available()];
				uart.read(read);
				uart.write(read);
				Thread.sleep(10);
			}
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** What the board sends on its transmit net, as the Serial console gets it */
	private final StringBuffer sent = new StringBuffer();
	private SerialSynchSignal settings;

	private final ISignalReceiver console = new ISignalReceiver() {
		private AbstractNet net;
		public void receiveSignal(ISignal signal) {
			if (signal instanceof SerialSynchSignal) {
				settings = (SerialSynchSignal) signal;
			} else if (signal instanceof SerialSignal) {
				sent.append(new String(((SerialSignal) signal).getData()));
			}
		}
		public void receiveError(NetStateMessage error) {
		}
		public AbstractNet getNet() {
			return net;
		}
		public void setNet(AbstractNet net) {
			this.net = net;
		}
	};

	private void waitFor(String expected) throws Exception {
		for (long end = System.currentTimeMillis() + 60000; !sent.toString().equals(expected) && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertEquals(expected, sent.toString());
	}

	/** The board on the simulator's desktop, as far as entities without a view need it */
	private static ViewHost host(final Session session) {
		return new ViewHost() {
			public Point findPoint(String id) {
				return null;
			}
			public Session getSession() {
				return session;
			}
			public ComponentEditPart getPanel() {
				return null;
			}
		};
	}

	@Test
	public void programReadsOnlyWhatIsTypedInTheConsole() throws Exception {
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
			List ports = server.drainNewNodes();
			for (long end = System.currentTimeMillis() + 60000; ports.isEmpty() && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
				ports = server.drainNewNodes();
			}
			// the simulator's side of the board's UART nets, as SimulationNetlistLoader builds them
			Component board = Component.load("evb_platform.jar/evb", session.getLibraries(), false);
			SimulationImplementation simulation = ((SimulationImplementationContent) board.getImplementation()
					.getImplementationAdapterByDomain("simulation").getContent()).getSimulationImplementation();
			RemoteSignalAdapter adapter = new RemoteSignalAdapter();
			Map views = new Hashtable();
			for (Iterator entities = simulation.getJavaEntityList().iterator(); entities.hasNext();) {
				JavaEntity entity = (JavaEntity) entities.next();
				if (entity.getName().startsWith("uart")) {
					InternalNet net = new InternalNet(entity.getName());
					if (entity.getName().equals("uart_tx")) {
						net.addNode(console);
					} else {
						SimulationEntityLoader.loadChildEntities(entity, "device", host(session), net, null, views);
					}
					net.addNode(new RemoteSignalChannel(entity.getName(), adapter));
				}
			}
			adapter.setSoapNetPort((NetPort) ports.get(0));
			waitFor("ping0");

			// typed in the console: handed to the sender the console's SENDER_NAME names
			RS232Sender sender = (RS232Sender) views.get("device.sender");
			sender.setBaudrate(settings.getBaudrate());
			sender.setDatabits(settings.getDatabits());
			sender.setStopbits(settings.getStopbits());
			sender.setParity(settings.getParity());
			sender.setFlowcontrol(settings.getFlowcontrol());
			sender.write("hi".getBytes());
			waitFor("ping0hi");
		} finally {
			server.closeAll();
			launcher.dispose();
			launcher.m_process.destroy();
		}
	}
}
