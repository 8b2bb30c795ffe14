package velsato.util.simulation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.util.component.Component;
import velsato.util.component.ItemInstance;
import velsato.util.component.SimulationImplementationContent;
import velsato.util.domain.simulation.Instance;
import velsato.util.domain.simulation.JavaEntity;
import velsato.util.domain.simulation.SimulationImplementation;
import velsato.util.library.PlatformLibrary;
import velsato.util.project.Project;
import velsato.util.simulation.configuration.SimulationConfiguration;
import velsato.util.simulation.configuration.VmComponentConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example project (examples/hello) and the platform library built from
 * 002_velsato/src/main/platform, read the way the simulator's start reads them.
 */
public class ExampleSimulationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Packs the platform data the way the build does: evb_platform.jar in a platforms folder */
	private File platformsFolder() throws Exception {
		File platforms = folder.newFolder("platforms");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(platforms, "evb_platform.jar")));
		for (File file : new File("002_velsato/src/main/platform").listFiles()) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		return platforms;
	}

	@Test
	public void exampleConfigurationRunsTheProgramOnTheBoardOfThePlatform() throws Exception {
		File projectFolder = folder.newFolder("hello");
		File source = new File("examples/hello/hello.jcp");
		File projectFile = new File(projectFolder, source.getName());
		Files.copy(source.toPath(), projectFile.toPath());
		Files.copy(new File("examples/hello/hello.jcw").toPath(), new File(projectFolder, "hello.jcw").toPath());
		Project project = new Project();
		project.loadFromXmlFile(projectFile.getPath());
		assertEquals("Hello", project.getMainClassName());
		// the simulator's window settings come from the workspace the project names
		assertTrue(project.getWorkspace().getProperties("simulator").getProperties("device")
				.getProperties("uart_console").getBoolean("open", false));

		SimulationConfiguration configuration = (SimulationConfiguration) project.getSimulationConfigurations().get("sc1");
		assertEquals("evb_platform.jar", configuration.getSimulationEnvironmentLibraryName());

		// the configuration dialog offers the environments compatible to the project's profile
		SimulationPlatformManager manager = SimulationPlatformManager.create();
		manager.loadPlatfromLibraries(platformsFolder().getPath());
		SimulationEnvironment environment = (SimulationEnvironment) manager
				.getCompatibleSimulationEnvironments(project.getProfile()).get(configuration.getSimulationEnvironmentName());
		assertNotNull("environment offered for the profile", environment);
		assertEquals(configuration.getSimulationEnvironmentPath(), environment.getSourcePath());

		// the board the program runs on is the platform component the configuration's VM refers to
		List boards = environment.getNetlist().getPlatformComponents();
		assertEquals(1, boards.size());
		ItemInstance board = (ItemInstance) boards.get(0);
		VmComponentConfiguration vm = configuration.getVmComponentConfiguration(board.getInstID());
		assertEquals("hello.jcp", vm.getProjectFileName());

		// the board's component, with a VM, and every class it names is there
		Hashtable libraries = new Hashtable();
		PlatformLibrary library = (PlatformLibrary) manager.getPlatformLibraries().get("evb_platform.jar");
		libraries.put(library.getName(), library);
		Component component = Component.load(board.getSource(), libraries, false);
		SimulationImplementation simulation = ((SimulationImplementationContent) component.getImplementation()
				.getImplementationAdapterByDomain("simulation").getContent()).getSimulationImplementation();
		assertTrue(simulation.getVm().hasVmLauncher());
		Class.forName(simulation.getVm().getApplicationLauncher().getLauncherClass());
		int models = 0;
		for (Iterator entities = simulation.getJavaEntityList().iterator(); entities.hasNext();) {
			for (Iterator instances = ((JavaEntity) entities.next()).getInstanceList().iterator(); instances.hasNext();) {
				Instance instance = (Instance) instances.next();
				Class.forName(instance.getClassRef(), false, getClass().getClassLoader());
				if (instance.getType().equals("model")) {
					models++;
					assertTrue(instance.getClassRef() + " serves the device API", instance.hasApiClasses());
				}
			}
		}
		assertEquals("display, keyboard, GPIO 0 and 1, UART 0 and 1 RXD and TXD, buzzer, flash, NVRAM, PWM 0,"
				+ " I2C SDA and SCL, FT1.2 RXD and TXD, EIA-709, HS485", 18, models);
	}

	/** An element of a simulation configuration other than its VMs is passed over, the VMs are read */
	@Test(timeout = 20000)
	public void anOtherElementInASimulationConfigurationIsSkipped() throws Exception {
		File projectFolder = folder.newFolder("hello");
		File projectFile = new File(projectFolder, "hello.jcp");
		String xml = new String(Files.readAllBytes(new File("examples/hello/hello.jcp").toPath()), "UTF-8")
				.replace("<vms>", "<notes><note/></notes>\n        <vms>");
		Files.write(projectFile.toPath(), xml.getBytes("UTF-8"));
		Files.copy(new File("examples/hello/hello.jcw").toPath(), new File(projectFolder, "hello.jcw").toPath());
		Project project = new Project();
		project.loadFromXmlFile(projectFile.getPath());
		SimulationConfiguration configuration = (SimulationConfiguration) project.getSimulationConfigurations().get("sc1");
		assertEquals("hello.jcp", configuration.getVmComponentConfiguration("device").getProjectFileName());
	}

	/** A chart of another domain in a simulation environment is passed over, the netlist chart is read */
	@Test(timeout = 20000)
	public void aChartOfAnotherDomainIsSkipped() throws Exception {
		String xml = new String(Files.readAllBytes(new File("002_velsato/src/main/platform/evb.jsim").toPath()), "UTF-8")
				.replace("<chart domain=\"netlist\"", "<chart domain=\"drawing\" name=\"sketch\"/>\n    <chart domain=\"netlist\"");
		SimulationEnvironment environment = new SimulationEnvironment("evb_platform.jar")
				.load(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
		assertEquals("EVB", environment.getName());
		assertEquals(1, environment.getNetlist().getPlatformComponents().size());
	}

	/** A save whose writing fails is reported to the caller, not passed over as a saved file */
	@Test(timeout = 20000, expected = java.io.IOException.class)
	public void aFailedSaveThrows() throws Exception {
		SimulationEnvironment environment = new SimulationEnvironment("evb_platform.jar");
		environment.loadFromXmlFile("002_velsato/src/main/platform/evb.jsim");
		environment.saveToXmlFile("/dev/full");
	}
}
