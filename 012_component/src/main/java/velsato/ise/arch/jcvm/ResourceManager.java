package velsato.ise.arch.jcvm;

import java.util.ArrayList;
import java.util.List;

import velsato.ise.framework.logger.Logger;
import velsato.ise.framework.logger.LoggerFactory;
import velsato.ise.framework.resource.ResourceBundle;
import velsato.ise.framework.resource.ResourceBundleFactory;

/**
 * The resources of the simulated device behind velsato.io.Resource: the class loader that finds
 * them, the list of their names that Resource steps through, and the position in that list.
 * The application launcher sets the loader and the list to the application's class path and files.
 */
public class ResourceManager {

	private static Logger logger = LoggerFactory.createLogger("API");

	private static ResourceBundle resourceBundle = ResourceBundleFactory.getResourceBundle("velsato.api");

	private static ResourceManager m_instance = new ResourceManager();

	private ClassLoader m_classLoader;

	/** The names of the resources, relative to the class path and separated by "/" */
	private List<String> m_resources = new ArrayList<String>();

	/** The position in m_resources shared by all Resource instances */
	private int m_resourceIndex = 0;

	private ResourceManager() {
	}

	public static ResourceManager getInstance() {
		return m_instance;
	}

	/**
	 * @return the class loader resources are found with, null until set.
	 */
	public ClassLoader getClassLoader() {
		return m_classLoader;
	}

	public void setClassLoader(ClassLoader classLoader) {
		m_classLoader = classLoader;
	}

	public List<String> getResources() {
		return m_resources;
	}

	/**
	 * Sets the list of resource names and moves to its start.
	 */
	public void setResources(List<String> resources) {
		m_resources = resources;
		m_resourceIndex = 0;
	}

	public int getResourceIndex() {
		return m_resourceIndex;
	}

	public void setResourceIndex(int index) {
		m_resourceIndex = index;
	}

	public void warnFileNotFound(String name) {
		logger.warn(resourceBundle.getString("resource.error.loading") + " '" + name + "'! "
				+ resourceBundle.getString("resource.not.found") + "!");
	}

	public void warnCannotLoad(String name) {
		logger.warn(resourceBundle.getString("resource.error.loading") + " '" + name + "'!");
	}

	public void warnCannotOpenStream(String name) {
		logger.warn(resourceBundle.getString("resource.error.opening") + " '" + name + "'!");
	}
}
