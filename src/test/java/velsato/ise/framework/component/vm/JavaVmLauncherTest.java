package velsato.ise.framework.component.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.editor.AttachmentFormat;
import velsato.editor.ContextComponent;
import velsato.editor.ProfileStub;
import velsato.io.Display;
import velsato.io.Flash;
import velsato.io.GPIO;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.ise.framework.application.Application;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.signal.SignalSoapRegistry;
import velsato.ise.framework.signal.continuous.DigitalSignal;
import velsato.ise.framework.soap.NetPort;
import velsato.system.Management;
import velsato.system.NVRAM;
import velsato.util.library.Library;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The board of the platform data runs in a child VM started by its VM launcher: the child builds
 * the RemoteComponent from its command line, connects back under the component's id and runs the
 * program, whose GPIO pin reaches the simulator. Starts SWT views in the child: run under xvfb-run.
 */
public class JavaVmLauncherTest {

	/** The device program: opens the flash, writes its profile's name to the NVRAM, makes a file, writes the display (waits on the child's display thread), then switches GPIO 0 on */
	public static class LedOn {
		public static void main(String[] args) throws Exception {
			// the board's flash and NVRAM models are initialised in the child
			new Flash(0);
			NVRAM.storeBytes(Management.getProperty("profile.name").getBytes());
			new velsato.io.File("usba0:/on").createNewFile();
			new Display().drawString("on", 0, 0);
			GPIO.setMode(0, GPIO.PUSHPULL);
			GPIO.setState(0, true);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void childVmRunsTheBoardAndItsProgram() throws Exception {
		// the platform library, packed as the build does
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
		session.setServerPort(session.getNextFreePort(6700));
		ContextComponent server = new ContextComponent(NetPort.class, session.getServerPort(), SignalSoapRegistry.soapFactory);
		server.attachmentFormat = AttachmentFormat.DIME;

		// what VmComponent hands the launcher of the board's "vm" entity
		JavaVmLauncher launcher = new JavaVmLauncher("EVB", session);
		launcher.setComponentId("device");
		launcher.setLibraryDescriptions(new ArrayList());
		launcher.setComponentSourceLibraryName("evb_platform.jar/evb");
		launcher.setServerPort(session.getServerPort());
		launcher.init();
		Application application = new Application(folder.newFolder("bin").getPath(), LedOn.class.getName());
		String[] classPath = System.getProperty("java.class.path").split(File.pathSeparator);
		for (int i = 0; i < classPath.length; i++) {
			application.addClassPath(classPath[i]);
		}
		application.setProfile(new ProfileStub("EVB", "1.0", "1"));
		launcher.setApplication(application);
		launcher.start(0, 8000, "");
		try {
			List ports = new ArrayList();
			String id = null;
			int led = -1;
			for (long end = System.currentTimeMillis() + 60000; led != DigitalSignal.HIGH && System.currentTimeMillis() < end;) {
				Thread.sleep(100);
				ports.addAll(server.drainNewNodes());
				for (Iterator it = ports.iterator(); it.hasNext();) {
					NetPort port = (NetPort)it.next();
					id = port.getExternalID();
					for (Iterator signals = port.getNewSignals().iterator(); signals.hasNext();) {
						Object signal = signals.next();
						if (signal instanceof DigitalSignal) {
							led = ((DigitalSignal)signal).getState();
						}
					}
				}
			}
			assertEquals("device", id);
			assertEquals("the program's GPIO 0", DigitalSignal.HIGH, led);
			assertEquals("EVB", new String(Files.readAllBytes(new File(folder.getRoot(), "nvram.bin").toPath())));
			assertTrue("file in the device's storage", new File(folder.getRoot(), "usba0/on").isFile());

			// the child ends when the simulator closes the connection
			server.closeAll();
			assertTrue(launcher.m_process.waitFor(30, TimeUnit.SECONDS));
		} finally {
			launcher.dispose();
			launcher.m_process.destroy();
		}
	}
}
