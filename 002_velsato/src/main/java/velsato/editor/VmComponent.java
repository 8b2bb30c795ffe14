/*
 * Holds the VM side of a ComponentEditPart. createLauncher builds a launcher by reflection from
 * the VmDescription, and setApplication and the debug setters record settings, mirroring them into
 * the component's properties. start hands these to the launcher and close releases the net port
 * and the launcher. createLauncher must run before start, or start does nothing.
 */
package velsato.editor;

import java.lang.reflect.Constructor;
import java.util.List;

import velsato.ise.framework.application.Application;
import velsato.ise.framework.component.vm.IVmLauncher;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;
import velsato.ise.framework.session.Session;
import velsato.ise.framework.soap.NetPort;
import velsato.util.domain.simulation.VmDescription;
import velsato.util.domain.simulation.VmLauncher;

public final class VmComponent {

/*	FIELDS   ************************************************************************************/

private static final ResourceBundle messages = 
	ResourceBundleFactory.getResourceBundle("velsato.ise.util.component");

private ComponentEditPart component;
private VmDescription vmDescription;

/**
 * Stays null until createLauncher finds a launcher class; while null, start and close skip it.
 */
private IVmLauncher launcher;

public Application application;

public boolean startOnLaunch = true;
public NetPort netPort;

/**
 * Passed to the launcher by start; port stays 8000 until setDebugPort clamps a new value.
 */
public int port = 8000;
public String memory = "";
public int sharedMemory = 0;

/*	CONSTRUCTORS     ****************************************************************************/

/**
 * @param component
 * @param vmDescription
 */
public VmComponent (ComponentEditPart component, VmDescription vmDescription) {
	this.component = component;
	this.vmDescription = vmDescription;
}

/*	PUBLIC METHODS   ****************************************************************************/

public final List getPorts () { return component.parentPart.getItems(); }

/**
 * A core library name and a launcher description are both required; a description without a
 * launcher class leaves launcher null.
 */
public final void createLauncher () throws ComponentException {
	if (vmDescription.getCoreLibraryName() == null) {
		String error = messages.getString("vm.error.no.core") + " '" +
					   ((AbstractDesktopComponent)component).label + "'!";
		throw new ComponentException (error);
	}

	if (vmDescription.getVmLauncher() == null) {
		String error = messages.getString("vm.error.no.vmlauncher") + " '" +
					   ((AbstractDesktopComponent)component).label + "'!";
		throw new ComponentException (error);
	}
			
	VmLauncher vmLauncher = vmDescription.getVmLauncher();

	if (vmLauncher.hasLauncherClass()) {
		launcher =
			loadLauncher (vmLauncher.getLauncherClass());

		launcher.setComponentId (((AbstractDesktopComponent)component).name);

		if (vmLauncher.hasArguments()) {
			launcher.setArguments (vmLauncher.getArguments());
		}

		// Memory is set only when both bounds are given; one alone is ignored.
		if (vmDescription.hasMinMemory() && vmDescription.hasMaxMemory()) {
			launcher.setMemorySize (vmDescription.getMinMemory(), 
									vmDescription.getMaxMemory());
		}

		if (vmDescription.hasLibraries()) {
			launcher.setLibraryDescriptions (vmDescription.getLibraries());
		}
		
		launcher.setComponentSourceLibraryName(component.component.getSource());
		
		launcher.setServerPort (component.session.getServerPort());
		launcher.init();
	}
}

/*	PRIVATE METHODS  ****************************************************************************/

/**
 * @param launcherClassName
 * @return
 * @throws ComponentException
 */
private IVmLauncher loadLauncher (String launcherClassName) throws ComponentException {
	IVmLauncher launcher = null;
	
	try {
		// Loaded through the session's simulation class loader, so the class may come from any
		// path added there; it needs a public (String, Session) constructor, which receives the
		// component label and session.
		Class launcherClass = 
			component.session.getSimClassLoader().loadClass (launcherClassName);
		Class[] args = new Class[] { String.class, Session.class };
		Constructor constructor = launcherClass.getConstructor (args);
		
		launcher = (IVmLauncher)constructor.newInstance (
			new Object[] { ((AbstractDesktopComponent)component).label, component.session });	
	} 
	catch (ClassNotFoundException e) {
		// A missing class becomes the nested cause under the launcher loading error; other
		// reflective failures are wrapped directly.
		ComponentException ce = new ComponentException (messages.getString("class") + 
			" '" + launcherClassName + "' " + messages.getString("class.not.found") + "!");
		throw new ComponentException (messages.getString("vm.error.loading.vmlauncher") + 
			" '" + launcherClassName + "'!", ce);
	}
	catch (Exception e) {
		throw new ComponentException (messages.getString("vm.error.loading.vmlauncher") + 
			" '" + launcherClassName + "'!", e);
	}
	
	if (launcher == null) {
		String error = messages.getString("vm.error.loading.vmlauncher") +
					   " '" + launcherClassName + "'!";
		throw new ComponentException (error);
	}

	return launcher;
}

public final void setApplication (Application app) {
	application = app;
	// Runs after the field is set, so the parent part's ready state sees the new application.
	component.parentPart.updateReadyState();
}

/**
 * Sets the debug port, clamped to the range 1024..65535.
 * @param value
 */
public final void setDebugPort (int value) {
	// E.g. 80 becomes 1024 and 70000 becomes 65535; the clamped value goes into the properties.
	port = Math.max (Math.min (value, 0xFFFF), 1024);
	component.properties.putInt ("debug.port", port);
}

public final void setDebugMemory (String value) {
	memory = value;
	component.properties.put ("debug.memory", value);
}

public final void setDebugSharedMemory (int value) {
	sharedMemory = value;
	component.properties.putInt ("debug.sharedmemory", sharedMemory);
}

public final void start() throws ComponentException {
	
	// Returns silently unless a launcher was created and an application was set.
	if (launcher == null) { return; }
	
	if (application == null) { return; }

	launcher.setApplication (application);
	launcher.start(sharedMemory, port, memory); 
}

public final void close () {
	if (netPort != null) {
		netPort.disconnect();
		// Cleared so a later close does not disconnect again.
		netPort = null;
	}
	if (launcher != null) { launcher.dispose(); }
}

}
