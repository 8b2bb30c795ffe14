package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.framework.view.editors.AbstractViewWindow;
import velsato.io.GPIO;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.ise.framework.widgets.LampWidget;
import velsato.util.properties.IProperties;

import org.eclipse.swt.widgets.Display;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The environment "EVB with components" of the platform library, opened by the simulator from the
 * libraries the build packs (evb_platform.jar, components.jar): every component is on the desktop,
 * and what the program sets on GPIO 0 lights the lamp wired to the board's pin, again after a Stop
 * and a Start.
 */
public class ComponentsEnvironmentTest {

	/** The device program: switches GPIO 0 on */
	public static class GpioOn {
		public static void main(String[] args) {
			GPIO.setMode(0, GPIO.PUSHPULL);
			GPIO.setState(0, true);
		}
	}

	private static final String[] COMPONENTS = { "device", "lamp", "dvm", "avm", "source", "valve", "delay",
			"switch", "lm75", "tmp75", "bh1710", "tsl2561", "vm6101", "pca9555", "console", "ft12fwd", "serialfwd",
			"hs485fwd", "fhz1000fwd", "eialamp", "eiaswitch" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Packs a data folder into a library jar the way the build does */
	private void pack(String folderName, File jar) throws Exception {
		jar.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		for (File file : new File(folderName).listFiles()) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
	}

	/** The lamp's view once it is lit, or after 30 s, the display's events handled meanwhile */
	private LampWidget lamp(ComponentCollection desktop) throws InterruptedException {
		LampWidget lamp = null;
		Display display = Display.getDefault();
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& (lamp == null || lamp.getValue() != 255);) {
			while (display.readAndDispatch()) {
			}
			Thread.sleep(20);
			if (desktop.getComponent("lamp").contentComposite.getChildren().length > 0) {
				lamp = (LampWidget) desktop.getComponent("lamp").contentComposite.getChildren()[0];
			}
		}
		assertNotNull("the lamp's view", lamp);
		return lamp;
	}

	@Test
	public void everyComponentIsOnTheDesktopAndTheLampFollowsGpio0() throws Exception {
		File plugin = folder.newFolder("plugins");
		pack("002_velsato/src/main/platform", new File(plugin, "ISE/platforms/evb_platform.jar"));
		pack("013_components/src/main/components", new File(plugin, "ISE/components/components.jar"));
		DirectoryConfig.setDirectory("plugin", plugin.getPath());
		SimulatorAdapter.initDirectories();
		// the board's VM finds the simulator's classes in "ise", as in IDE.jar of the home: a jar
		// naming the test's class path
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		StringBuilder classPath = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			classPath.append(new File(entry).toURI()).append(' ');
		}
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString());
		File ise = new File(folder.getRoot(), "ISE.jar");
		new JarOutputStream(new FileOutputStream(ise), manifest).close();
		DirectoryConfig.setDirectory("ise", ise.getPath());

		// the example project with GpioOn as its main class and a configuration of the environment
		File project = folder.newFolder("hello");
		String jcp = new String(Files.readAllBytes(Paths.get("examples/hello/hello.jcp")), "UTF-8")
				.replace("<main class=\"Hello\"/>", "<main class=\"" + GpioOn.class.getName() + "\"/>")
				.replace("environment=\"evb_platform.jar/EVB\"", "environment=\"evb_platform.jar/EVB with components\"");
		Files.write(new File(project, "hello.jcp").toPath(), jcp.getBytes("UTF-8"));
		Files.copy(Paths.get("examples/hello/hello.jcw"), new File(project, "hello.jcw").toPath());
		String program = GpioOn.class.getName().replace('.', '/') + ".class";
		File bin = new File(project, "bin/" + program);
		bin.getParentFile().mkdirs();
		Files.copy(Paths.get(GpioOn.class.getResource("/" + program).toURI()), bin.toPath());
		new File(project, "sim/device").mkdirs();

		SimulatorAdapter adapter = new SimulatorAdapter();
		assertNotNull(adapter.initSimulation(new File(project, "hello.jcp").getPath(), "sc1", false));
		IProperties properties = adapter.getProject().getWorkspace().getProperties("simulator");
		AbstractViewWindow window = new AbstractViewWindow(null, properties);
		adapter.setProperties(properties);
		window.setView(adapter);
		try {
			ComponentCollection desktop = adapter.getSimulationDesktop().simulationControl;
			for (String id : COMPONENTS) {
				assertNotNull(id, desktop.getComponent(id));
			}
			adapter.startSimulation();
			assertEquals(255, lamp(desktop).getValue());
			// Stop takes every component's run-time view away; the next Start makes one anew
			adapter.stopSimulation();
			assertEquals(0, desktop.getComponent("lamp").contentComposite.getChildren().length);
			// as between a user's Stop and Start, the display handles what the stopped run still
			// posts (its server thread's end-of-run callback) before the next Start
			Display display = Display.getDefault();
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;) {
				while (display.readAndDispatch()) {
				}
				Thread.sleep(20);
			}
			adapter.startSimulation();
			assertEquals(255, lamp(desktop).getValue());
			assertEquals(1, desktop.getComponent("lamp").contentComposite.getChildren().length);
		} finally {
			adapter.stopSimulation();
			window.close();
		}
	}
}
