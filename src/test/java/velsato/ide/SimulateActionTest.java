package velsato.ide;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import velsato.framework.frame.INavigatorManager;
import velsato.ise.core.startup.SimulatorAdapter;
import velsato.util.project.Project;
import velsato.util.project.ProjectBuilder;

/**
 * Tools > Simulate of the example project once a Simulate has stored its configuration in the
 * project's workspace: the simulator's view opens on that configuration again.
 */
public class SimulateActionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void simulateAgainOpensTheSimulatorOnTheStoredConfiguration() throws Exception {
		File folder = tmp.newFolder("hello");
		Files.copy(new File("examples/hello/hello.jcp").toPath(), new File(folder, "hello.jcp").toPath());
		Files.copy(new File("examples/hello/hello.jcw").toPath(), new File(folder, "hello.jcw").toPath());
		Project project = new Project();
		project.loadFromXmlFile(new File(folder, "hello.jcp").getPath());
		// as the first Simulate leaves it
		project.getWorkspace().getProperties("simulator").put("configuration", "sc1");
		// the install home's simulator plug-in (its classes are on the class path here) and the
		// builder, as the IDE's start sets them up
		File plugins = tmp.newFolder("plugins");
		new File(plugins, "ISE").mkdir();
		new JarOutputStream(new FileOutputStream(new File(plugins, "ISE/ISE.jar")), new Manifest()).close();
		Directories.putPath("plugin", plugins.getPath(), false);
		ProjectBuilder.setDefaultProjectBuilder(new BackgroundProjectBuilder());

		// the IDE's window, as far as the simulation reaches it: the views it opens
		final List opened = new ArrayList();
		INavigatorManager manager = (INavigatorManager) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {INavigatorManager.class}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("openView")) {
							opened.add(args[1]);
						}
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		ProjectTableNavigator navigator = new ProjectTableNavigator(new Shell(Display.getDefault()), manager);
		navigator.activeProject = project;
		new SimulateAction(navigator, false).run();

		assertEquals(1, opened.size());
		assertEquals("sc1", ((SimulatorAdapter) opened.get(0)).getSimulationConfiguration().getId());
	}
}
