package velsato.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import velsato.framework.view.editors.AbstractViewWindow;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.util.properties.IProperties;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The debug options of a board's VM: the mode combo's index is the stored debug mode.
 */
public class DebugOptionsCompositeTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;
	private AbstractViewWindow window;

	@Before
	public void open() {
		shell = new Shell(Display.getDefault());
	}

	@After
	public void close() {
		shell.dispose();
		if (window != null) {
			window.close();
		}
	}

	/** The first control of the given class below the composite */
	private static Control find(Composite composite, Class type) {
		for (Control child : composite.getChildren()) {
			if (type.isInstance(child)) {
				return child;
			}
			if (child instanceof Composite && find((Composite) child, type) != null) {
				return find((Composite) child, type);
			}
		}
		return null;
	}

	/** The board of the example project, opened by the simulator with a configuration that gives it no application */
	private ComponentEditPart boardWithoutApplication() throws Exception {
		File plugin = folder.newFolder("plugins");
		new File(plugin, "ISE/platforms").mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(plugin, "ISE/platforms/evb_platform.jar")));
		for (File file : new File("002_velsato/src/main/platform").listFiles()) {
			zip.putNextEntry(new ZipEntry(file.getName()));
			zip.write(Files.readAllBytes(file.toPath()));
			zip.closeEntry();
		}
		zip.close();
		DirectoryConfig.setDirectory("plugin", plugin.getPath());
		SimulatorAdapter.initDirectories();
		File project = folder.newFolder("hello");
		String jcp = new String(Files.readAllBytes(Paths.get("examples/hello/hello.jcp")), "UTF-8")
				.replaceAll("(?s)<vms>.*</vms>", "<vms/>");
		Files.write(new File(project, "hello.jcp").toPath(), jcp.getBytes("UTF-8"));
		Files.copy(Paths.get("examples/hello/hello.jcw"), new File(project, "hello.jcw").toPath());
		SimulatorAdapter adapter = new SimulatorAdapter();
		assertNotNull(adapter.initSimulation(new File(project, "hello.jcp").getPath(), "sc1", false));
		IProperties properties = adapter.getProject().getWorkspace().getProperties("simulator");
		window = new AbstractViewWindow(null, properties);
		adapter.setProperties(properties);
		window.setView(adapter);
		return adapter.getSimulationDesktop().simulationControl.getComponent("device");
	}

	/** The first combo below the composite */
	private static Combo combo(Composite composite) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Combo) {
				return (Combo) child;
			}
			if (child instanceof Composite && combo((Composite) child) != null) {
				return combo((Composite) child);
			}
		}
		return null;
	}

	@Test
	public void theStoredSharedMemoryModeIsSelected() {
		VmComponent vm = new VmComponent(null, null);
		vm.sharedMemory = 4;
		Combo mode = combo(new DebugOptionsComposite(shell, vm, false));
		assertEquals(4, mode.getSelectionIndex());
		assertEquals("TCP, automatic port", mode.getItem(3));
	}

	@Test
	public void aBoardWithoutAnApplicationOffersToChooseOne() throws Exception {
		ComponentEditPart board = boardWithoutApplication();
		assertNotNull(find(board.contentComposite.getShell(), DebugOptionsComposite.class));
	}

	@Test
	public void theEnteredApplicationIsInstalled() throws Exception {
		ComponentEditPart board = boardWithoutApplication();
		DebugOptionsComposite options = (DebugOptionsComposite) find(board.contentComposite.getShell(),
				DebugOptionsComposite.class);
		((Text) find(options, Text.class)).setText("Hello");
		assertEquals("Hello", board.simulation.application.getMainClassName());
	}
}
