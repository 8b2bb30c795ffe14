package velsato.ide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides access to the components that are installed onto the JDE at runtime. 
 * Currently only deals with device drivers and device identification protocols.
 */
public final class DriverRegistry {

	/**
	 * The logger is registered under the name "velsato.framework.comm.driver.DriverFactory", so
	 * log configuration for that name controls this class's error output.
	 */
	private static final Log log = LogFactory
											.getLog("velsato.framework.comm.driver.DriverFactory");

	// debug log component
	private static final LogRegistry debugLog = LogRegistry.getLogger("velsato.framework.comm");

	//this list contains all device identification protocols currently installed as plugins.
	private static final Class identificationProtocolClasses[] = 
	{
		Jcvm8IdentificationProtocol.class,
		SsdpIdentification.class
	};
	
	// this list contains all Device Drivers currently installed as plug ins.
	private static final HashMap driverClasses = new HashMap();
	static {
		// Keys are the names callers pass to getDriver and isDriverLoaded. "USBDriver" maps to
		// UsbDriver, so lookups must use the key and not the class's simple name.
		driverClasses.put("FileDriver", FileDriver.class);
		driverClasses.put("RS232Driver", RS232Driver.class);
		driverClasses.put("EthernetDriver", EthernetDriver.class);
		driverClasses.put("USBDriver", UsbDriver.class);
	};

	// driverName -> DeviceDriver Instance
	private static HashMap driverInstances;
	
	// array containing all connection driver instances
	private static DeviceDriver[] allDrivers;
	
	// lista de todos os protocolos instalados
	private static ItemRegistry[] identificationProtocols;
	/**
	 * Checks if a driver of a specific class is already instantiated.  
	 * Does not cause the driver to be instantiated.
	 * 
	 * @param driverClassName
	 *            the specific class name of the driver the user wants to know
	 *            about.
	 * @return true only if an instance of the specified plug-in driver class
	 *         has been enstantiated.
	 */
	public static boolean isDriverLoaded(String driverClassName) {
		// The map stays null until the first getDriver call, so nothing counts as loaded before
		// then.
		if (driverInstances == null)
			return false;
		return driverInstances.containsKey(driverClassName);
	}

	/**
	 * Implements a factory pattern for new drivers.  Instantiates (and caches)
	 * an instance of the specified driver.
	 * 
	 * @see DeviceDriver
	 * @param driverClassName
	 *            the specific class name of the driver the user wants to have
	 *            instantiated.
	 * @return the correct instance of the driver with the specified class name,
	 *         or null if there was a problem instantiating the driver.
	 */
	public static DeviceDriver getDriver(String driverClassName) {
		// iniciando se precisar
		if(driverInstances == null)
			driverInstances = new HashMap();
		DeviceDriver driverInstance = (DeviceDriver)driverInstances.get(driverClassName);
		// se ainda não existe uma instancia disto de fato...
		if(driverInstance == null) {
			// se a classe não é conhecida, não há driver
			Class driverClass = (Class)driverClasses.get(driverClassName);
			if(driverClass == null) return null;
			
			// instanciando
			boolean f;
			// f records whether debug logging is on. It also decides which logger reports an
			// instantiation failure.
			if(f = debugLog.isEnabled())
				debugLog.info("instantiating "+driverClass);
			try {
				driverInstance = (DeviceDriver)driverClass
						.newInstance();
				// An instance is cached only after it is created successfully, so a failed driver
				// is tried again on the next call.
				driverInstances.put(driverClassName, driverInstance);
			}
			catch (Exception e) {
				// The failure goes to the debug log if it is enabled and to the error log
				// otherwise. In both cases the caller gets null.
				if(f) debugLog.warn("getDriver("+driverClassName+")", e);
				else log.error("getDriver("+driverClassName+")", e);
				// retornando null
				return null;
			}
		}
		// retornando se a instância já existe de fato
		return driverInstance;
	}

	/**
	 * returns an array with all loadable instances of device drivers that are
	 * implemented but not necessarily already used.
	 */
	public static DeviceDriver[] getDrivers() {
		// iniciando se primeiro acesso
		final boolean f;
		if(f = debugLog.isEnabled())
			debugLog.info("getDrivers() - start");
		// The array is built once and then reused. Its order follows HashMap key iteration, not
		// the order of the static block. A driver that getDriver fails to create is left out,
		// and the array is then not cached, so the driver is tried again on the next call.
		DeviceDriver[] drivers = allDrivers;
		if (drivers == null) {
			if(f) debugLog.info("instantiating drivers");
			Set nameSet = driverClasses.keySet();
			List tmpDrivers = new ArrayList(driverClasses.size());
			boolean complete = true;
			for (Iterator it = nameSet.iterator(); it.hasNext();) {
				DeviceDriver driver = getDriver((String) it.next());
				if (driver != null)
					tmpDrivers.add(driver);
				else
					complete = false;
			}
			drivers = (DeviceDriver[]) tmpDrivers
					.toArray(new DeviceDriver[tmpDrivers.size()]);
			if (complete)
				allDrivers = drivers;
		}
		if(f) debugLog.info("returning "+Arrays.asList(drivers));
		return drivers;
	}

	/**
	 * Collects and returns all ports that are known or visible to the various
	 * loaded drivers. 
	 */
	public static List getAllPorts() {
		
		final boolean f;
		if(f = debugLog.isEnabled())
			debugLog.info("getAllPorts() - start");
		// recolhendo driver instances
		final DeviceDriver drivers[] = getDrivers();
		
		final List allPorts = new ArrayList();
		for (int i = 0; i < drivers.length; i++) {
			if(f) debugLog.info("Driver "+i+": "+drivers[i].getClass());
			// Each driver's children are appended in array order.
			allPorts.addAll(drivers[i].getChildren());
		}
		return allPorts;
	}

	/**
	 * gets a list of all identification protocols installed in the jde
	 */
	public static ItemRegistry[] getIdentificationProtocols() {
		final boolean f;
		if (f = debugLog.isEnabled()) {
			debugLog.info("getIdentificationProtocols() - start");
		}
		else {
			log.debug("getIdentificationProtocols() - start");
		}
		// initializing
		if(identificationProtocols == null) {
			// The array is built once. A protocol whose instantiation fails stays null in its slot
			// and is never retried, because the array is no longer null.
			identificationProtocols = new ItemRegistry[identificationProtocolClasses.length];
			for (int i=0;i<identificationProtocols.length;i++) {
				// creating new instances of the configured identification classes
				try {
					identificationProtocols[i] = (ItemRegistry) identificationProtocolClasses[i].newInstance();	
				} catch (Exception ex) { ex.printStackTrace();}
			}
		}
		// returning cached array
		return identificationProtocols;
	}
}
