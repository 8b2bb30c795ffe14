package velsato.editor;

import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is keeping track of all Comm drivers available.
 * 
 * @see IdentificationProtocol
 */

public final class DriverFactory {

	/** Logging channel */
	private static final Log log = LogFactory
			.getLog("velsato.framework.comm.driver.DriverFactory");

	/** Shared debug configuration */
	private static final LibraryFactory traceConfig = LibraryFactory
			.getInstance("velsato.framework.comm");

	/** Known identification protocol classes */
	private static final Class[] identificationClasses = { IdentificationProtocol.class,
			UpnpIdentification.class };

	/**
	 * Map<String name, Class driverClass> of the known driver classes.
	 */
	private static final HashMap driverClasses = new HashMap();
	static {
		// These names are the keys for getDriver and hasDriver. UsbDriver checks "USBDriver" to
		// refuse a second instance.
		driverClasses.put("FileDriver", FileDriverProvider.class);
		driverClasses.put("RS232Driver", RS232Driver.class);
		driverClasses.put("EthernetDriver", EthernetDriver.class);
		driverClasses.put("USBDriver", UsbDriver.class);
	};


	/**
	 * Map<String name, DriverProvider driverProvider> of the instantiated drivers.
	 */
	private static HashMap driverInstances = null;

	/**
	 * All known identification protocols.
	 * Loaded when first accessed.
	 */
	private static ItemSource[] identificationProtocols;

	/**
	 * Fast test for existence of the given driver provider.
	 * @param name of the driver
	 * @return true if a driver of the given name had been instantiated
	 */
	public static boolean hasDriver(String name) {
		// The map is null until the first getDriver call, so this reports false before that call.
		if (driverInstances == null)
			return false;
		return driverInstances.containsKey(name);
	}

	/**
	 * Get the given driver provider, instantiating it on first use.
	 * A driver class of the given name must be known to this factory.
	 * @param name of the driver provider class
	 * @return the CommDriverProvider or null
	 */
	public static CommDriverProvider getDriver(String name) {

		if (driverInstances == null)
			driverInstances = new HashMap();

		CommDriverProvider driver = (CommDriverProvider) driverInstances
				.get(name);
		// An unknown name returns null without logging.
		if (driver == null) {
			Class driverClass = (Class) driverClasses.get(name);
			if (driverClass != null) {
				boolean loading = traceConfig.isAvailable();
				if (loading) {
					String message = "instantiating " + driverClass;
				}
				try {
					// newInstance needs a public no-argument constructor. A constructor exception
					// such as UsbDriver's InstantiationException is caught below, and null is
					// returned.
					driver = (CommDriverProvider) driverClass
							.newInstance();
					// Stored only after successful construction, so a failed name is tried again
					// on the next call.
					driverInstances.put(name, driver);
				} catch (Exception e) {
					log.error("getDriver(" + name + ")", e);
					return null;
				}
			}
		}
		return driver;
	}

	/**
	 * Get the known identification protocols.
	 * @return array containing instance of each known protocol
	 */
	public static ItemSource[] getIdentificationProtocols() {
		boolean loading = traceConfig.isAvailable();
		if (!loading)
			log.debug("getIdentificationProtocols() - start");

		// Built once. A class that fails to instantiate leaves a null slot, which stays for all
		// later calls.
		if (identificationProtocols == null) {
			identificationProtocols = new ItemSource[identificationClasses.length];
			// instantiate all protocol classes
			for (int i = 0; i < identificationProtocols.length; i++)
				try {
					identificationProtocols[i] = (ItemSource) identificationClasses[i]
							.newInstance();
				} catch (Exception e) {e.printStackTrace();}
		}
		return identificationProtocols;
	}
}
