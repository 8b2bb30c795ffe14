package velsato.ise.framework.component.vm;

import java.util.List;

import velsato.ise.framework.application.Application;

/**
 * Launcher for a component's child JVM. The setters supply what start needs to build the command
 * line.
 */
public interface IVmLauncher {

	/**
	 * Initialization method.
	 *
	 */
	public abstract void init();

	/**
	 * Sets the <code>Application</code> to load.
	 *
	 * @param application	the application to launch
	 */
	public abstract void setApplication(Application application);

	/**
	 * Sets the arguments that will be passed to the child vm.
	 */
	public abstract void setArguments(String[] args);

	/**
	 * Sets the id for the child vm.
	 */
	public abstract void setComponentId(String id);

	/**
	 * Sets a component source library.
	 */
	public abstract void setComponentSourceLibraryName(String libName);

	public abstract void setLibraryDescriptions(List libraries);

	/**
	 * Sets the minimum and maximum memory size for the jvm.
	 *
	 * @param minHeap Minimum heap
	 * @param maxHeap Maximum heap
	 */
	public abstract void setMemorySize(String minHeap, String maxHeap);

	/**
	 * Sets the server port to which the vm has to connect.
	 *
	 * @param port Port
	 */
	public abstract void setServerPort(int port);

	/**
	 * debugMode selects no debugging, monitoring, a fixed debug port or an automatically chosen
	 * one. debugPort is the fixed port or the search start.
	 */
	public abstract void start(int debugMode, int debugPort, String ipBinding);

	public abstract void dispose();

}
