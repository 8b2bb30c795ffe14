package velsato.editor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.io.GPIO;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.component.vm.JavaVmLauncher;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.soap.NetPort;
import velsato.ise.framework.soap.signals.IRemoteSignal;
import velsato.util.library.Library;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A model bound to a connector of the board (SubModel in the board's child VM) reaches the
 * simulator through the remote channel named after its entity, the channel the simulator joins
 * with the board's connector.
 */
public class SubModelTest {

	/** The device program: switches GPIO 0 on */
	public static class PinOn {
		public static void main(String[] args) {
			GPIO.setMode(0, GPIO.PUSHPULL);
			GPIO.setState(0, true);
		}
	}

	private static final String BOARD = "<component name=\"pin\"><interface width=\"20\" height=\"20\">"
			+ "<connector id=\"gpio0\" name=\"GPIO 0\" pos=\"10\" align=\"right\" length=\"10\"/></interface>"
			+ "<implementation><layer domain=\"simulation\">"
			+ "<entity domain=\"vm\" name=\"jcvm\" core=\"IDE.jar\" location=\"ide\" dir=\".\">"
			+ "<launcher type=\"vmlauncher\" class=\"velsato.ise.framework.component.vm.JavaVmLauncher\"/>"
			+ "<launcher type=\"applicationlauncher\" class=\"velsato.ise.arch.jcvm.JcvmApplicationLauncher\"/></entity>"
			+ "<entity domain=\"java\" name=\"pin\" connectorid=\"gpio0\">"
			+ "<instance id=\"gpio0\" type=\"model\" class=\"velsato.ise.arch.jcvm.component.io.GPIOChannel\">"
			+ "<api class=\"velsato.io.GPIO:0\"/></instance></entity></layer></implementation></component>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void modelOnAConnectorReachesTheSimulator() throws Exception {
		File jar = new File(folder.newFolder("platforms"), "pin_platform.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry("pin.cmp"));
		zip.write(BOARD.getBytes("UTF-8"));
		zip.close();
		Library library = new Library();
		library.load(jar.getPath());

		SimulatorAdapter.initDirectories();
		Session session = new Session("test");
		session.addLibrary(library);
		session.setDirectory("project", folder.getRoot().getPath());
		session.setDirectory("storage", folder.getRoot().getPath());
		session.setServerPort(session.getNextFreePort(6800));
		ContextComponent server = new ContextComponent(NetPort.class, session.getServerPort(), SignalSoapRegistry.soapFactory);
		server.attachmentFormat = AttachmentFormat.DIME;

		JavaVmLauncher launcher = new JavaVmLauncher("PIN", session);
		launcher.setComponentId("device");
		launcher.setLibraryDescriptions(new ArrayList());
		launcher.setComponentSourceLibraryName("pin_platform.jar/pin");
		launcher.setServerPort(session.getServerPort());
		launcher.init();
		Application application = new Application(folder.newFolder("bin").getPath(), PinOn.class.getName());
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < classPath.length; i++) {
			application.addClassPath(classPath[i]);
		}
		launcher.setApplication(application);
		launcher.start(0, 8000, "");
		try {
			List ports = new ArrayList();
			String channel = null;
			for (long end = System.currentTimeMillis() + 60000; channel == null && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
				ports.addAll(server.drainNewNodes());
				for (Iterator it = ports.iterator(); it.hasNext();) {
					for (Iterator signals = ((NetPort) it.next()).getNewSignals().iterator(); signals.hasNext();) {
						Object signal = signals.next();
						if (signal instanceof DigitalSignal && ((DigitalSignal) signal).getState() == DigitalSignal.HIGH) {
							channel = ((IRemoteSignal) signal).getMap().getString("net_id");
						}
					}
				}
			}
			assertEquals("the connector's entity", "pin", channel);
		} finally {
			server.closeAll();
			launcher.dispose();
			launcher.m_process.destroy();
		}
	}
}
