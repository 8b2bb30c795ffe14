package velsato.ise.arch.jcvm.component;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

import velsato.editor.PropertyTree;
import velsato.ise.framework.entity.IEntity;
import velsato.ise.framework.entity.view.GenericViewEntity;
import velsato.ise.framework.entity.view.IViewEntity;
import velsato.ise.framework.entity.view.SimulationContext;
import velsato.ise.framework.graphics.IGraphicsContainer;
import velsato.ise.framework.properties.Properties;

/**
 * Every component class of the device and around it is created as SimulationEntityLoader creates
 * it (newInstance, wrapped in a GenericViewEntity if it is graphics only), and each view shows
 * and paints its contents: each shows a control of its drawn size, as the board places it.
 */
public class ComponentClassesTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void closeShell() {
		shell.dispose();
	}

	@Test
	public void everyComponentShowsAControlOfItsSize() throws Exception {
		List<Class<?>> components = new ArrayList<Class<?>>();
		File classes = new File(IEntity.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		for (String pkg : new String[] { "velsato/ise/arch/jcvm/component", "velsato/ise/components" }) {
			addComponents(new File(classes, pkg), pkg.replace('/', '.'), components);
		}
		final Properties workspace = new Properties(new PropertyTree());
		SimulationContext context = new SimulationContext(null) {
			public Properties getWorkspaceProperties() {
				return workspace;
			}
		};
		List<Control> controls = new ArrayList<Control>();
		for (Class<?> component : components) {
			Object created = component.newInstance();
			IEntity entity = (created instanceof IEntity) ? (IEntity) created
					: new GenericViewEntity((IGraphicsContainer) created);
			entity.setId(component.getSimpleName());
			if (entity instanceof IViewEntity) {
				IViewEntity view = (IViewEntity) entity;
				view.setSimulationContext(context);
				view.setLocation(0, 0);
				// null: the component has no visible part
				Control control = view.getContents(shell);
				if (control != null) {
					controls.add(control);
				}
			}
		}
		shell.setSize(1400, 1000);
		shell.open();
		while (Display.getDefault().readAndDispatch()) {
		}
		assertTrue(controls.size() > 0);
		for (Control control : controls) {
			Point size = control.getSize();
			assertTrue(control + " " + size, size.x > 0 && size.y > 0);
		}
	}

	private static void addComponents(File directory, String pkg, List<Class<?>> components) throws Exception {
		for (File file : directory.listFiles()) {
			String name = pkg + "." + file.getName();
			if (file.isDirectory()) {
				addComponents(file, name, components);
			} else if (name.endsWith(".class") && !name.contains("$")) {
				Class<?> c = Class.forName(name.substring(0, name.length() - 6));
				if (Modifier.isPublic(c.getModifiers()) && !Modifier.isAbstract(c.getModifiers())
						&& (IEntity.class.isAssignableFrom(c) || IGraphicsContainer.class.isAssignableFrom(c))) {
					components.add(c);
				}
			}
		}
	}
}
