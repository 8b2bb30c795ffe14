/*
 * Serial-port driver that probes two serial libraries (javax.comm and RXTX's gnu.io) once per JVM,
 * picks one from the stored "RS232.native.library" preference, and lists ports through it. The
 * static initializer runs checkLibraries, which fills availableLibraries and sets selectedLibrary.
 * getPorts reads and updates both: when listing ports fails it falls back to the next loadable
 * library, and it saves the choice when none was configured. Port objects are kept in openPorts by
 * name and rebuilt on each getPorts call. Only one instance may exist, and it is obtained through
 * DriverFactory.
 */
package velsato.editor;

import gnu.io.RXTXVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import velsato.util.display.ImageNotFoundException;
import velsato.util.display.ImageStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A CommDriver implementation for serial port communication.
 * Internally uses the CommPortIdentifier either from RXTX or javax.comm.
 */
public class RS232Driver implements CommDriverProvider {

	private final static Log LOG = LogFactory.getLog("velsato.framework.comm.driver.rs232.RS232Driver");

	private final static LibraryFactory registry = LibraryFactory.getInstance("velsato.framework.comm");

	/**
	 * Persistent access to current configuration.
	 */
	private final static PreferencesProperties config = new PreferencesProperties("velsato.framework.comm");
	
	/**
	 * global timeout value for receive in ms
	 */
	private final static int timeout = config.getInt("RS232.timeout",150);

	/**
	 * time to auto close after idle in ms
	 */
	private static int autocloseTimeout = config.getInt("RS232.port.autoclose",2000);

	/**
	 * version string for the used (alternative) native library
	 */
	private static String nativeVersion = "";

	/**
	 * version strings of the related libraries
	 */
	private static String[] versionNames = new String[]{"Java(TM) Comm API Specification 2.0", nativeVersion};

	
	/**
	 * known libraries
	 */
	private static String[] libraryNames = new String[]{"unspecified", "JavaComm", "RXTXComm"};
	
	/**
	 * list of available libraries
	 */
	private static List availableLibraries = new ArrayList();

	/**
	 * selected library (starts with index 1 in libraryNames)
	 */
	public static int selectedLibrary = -1;
	
	/**
	 * Ports keyed by the identifier's key; emptied and refilled on each getPorts call.
	 */
	private HashMap openPorts = new HashMap();

	/**
	 * Identification protocols whose items include "RS232", collected once in the constructor.
	 */
	private List drivers = new ArrayList();

	/*
	 * load driver lib once
	 */
	static {
		// The ImageStream is created and discarded; ImageNotFoundException is swallowed so a
		// missing image does not stop the library check below.
		try {
			new ImageStream("images/rs232driver.gif", 0, null);
		}
		catch (ImageNotFoundException e1) { }

		// Runs with initialCheck false, so the probes record loadable libraries in
		// availableLibraries and set selectedLibrary.
		checkLibraries(false);
	}
	
	/**
	 * Returns whatever DriverFactory holds under "RS232Driver"; the cast throws ClassCastException
	 * if another type is registered under that name.
	 */
	public static RS232Driver getInstance() {
		return (RS232Driver)DriverFactory.getDriver("RS232Driver");
	}

	/**
	 * With initialCheck false, loadable libraries are added to availableLibraries as ids 1
	 * (javax.comm) and 2 (RXTX), and selectedLibrary is set. With true, only the RXTX version
	 * string is refreshed and selectedLibrary keeps its value.
	 */
	private static void checkLibraries(boolean initialCheck) {
		String message = "";
		// When registry reports available, status text only goes into the local message string;
		// otherwise it is written to LOG.
		boolean debug = registry.isAvailable();
		if (!debug) {
			LOG.debug("checkLibraries() - start");
		}

		String selectedLibraryName = config.get("RS232.native.library", "unspecified");
		int libraryID = 0;
		// Case-insensitive match against libraryNames: "rxtxcomm" gives 2, while an unknown name
		// stays 0, which means unspecified.
		for (int i=0; i<libraryNames.length; i++) {
			if (libraryNames[i].equalsIgnoreCase(selectedLibraryName)) {
				libraryID = i;
				break;
			}
		}
		Integer selected = new Integer(libraryID);

		try {
			// Passing false looks the class up without running its static initializer, so
			// javax.comm counts as present whenever the class can be found.
			Class.forName("javax.comm.CommPortIdentifier", false, RS232Driver.class.getClassLoader());
			if (!initialCheck) {
				availableLibraries.add(new Integer(1));
			}
		}
		catch (Throwable e) {
			if (debug) { message = "Failed loading javax.comm: "+e; }
			else { LOG.error("Failed loading javax.comm: "+e); }
		}
		try {
			// Initialised before RXTXVersion: gnu.io's ports and native library come up from
			// CommPortIdentifier, and RXTXVersion taken first fails their initialisation.
			Class.forName("gnu.io.CommPortIdentifier", true, RS232Driver.class.getClassLoader());
			// versionNames is indexed by library id minus 1, so slot 1 holds the RXTX version
			// shown when selectedLibrary is 2.
			nativeVersion = RXTXVersion.getVersion();
			versionNames[1] = nativeVersion;
			if (!initialCheck) {
				availableLibraries.add(new Integer(2));
			}
		}
		catch (Throwable e) {
			if (debug) { message = "Failed loading RXTX: "+e; }
			else { LOG.error("Failed loading RXTX: "+e); }
		}
		// The configured id is kept only if that library loaded; otherwise 0 leaves the choice to
		// getPorts, which takes the first available library.
		if (!initialCheck) {
			if (availableLibraries.contains(selected)) {
				selectedLibrary = selected.intValue();
			}
			else {
				selectedLibrary = 0;
			}
		}

		// A selection of 0 with no loadable library becomes -1 on the non-initial check, and
		// getPorts then returns no ports.
		if (selectedLibrary < 1) {
			if (availableLibraries.size() == 0) {
				if (!debug) { LOG.error("No RS232 driver found!"); }
				if (!initialCheck) {
					selectedLibrary = -1;
					return;	/* no library found*/
				}
			}
			else {
				if (!debug) { LOG.info("RS232 driver not specified yet"); }
				else { return; }
			}
		}
		else if (debug) { message = "Using "+versionNames[selectedLibrary - 1]; }
	}
	
	/**
	 * Creates an instance of the RS232Driver.
	 *  
	 * @throws InstantiationException when more than one instance is requested
	 */
	public RS232Driver() throws InstantiationException {
		// A second construction fails once DriverFactory already holds an "RS232Driver".
		if (DriverFactory.hasDriver("RS232Driver")) {
			throw new InstantiationException("This class may not be instantiated more than once!");
		}
		
		ItemSource[] identifyProtocols = DriverFactory.getIdentificationProtocols();
		 
		// A null protocol array is tolerated and leaves drivers empty.
		for (int i=0; (identifyProtocols!=null && i<identifyProtocols.length); i++) {
			if (identifyProtocols[i].getItems().contains(getDriverName())) {
				drivers.add(identifyProtocols[i]);
			}
		}
	}

	public static String getDriverName() {
		return "RS232";
	}

	/**
	 * Synchronized because it rewrites openPorts and may change the static selectedLibrary and
	 * availableLibraries.
	 */
	public final synchronized List getPorts() {
		boolean debug = registry.isAvailable();
		String message = "";
		if (debug && (selectedLibrary >= 1)) {
			message = "Get ports using "+versionNames[selectedLibrary - 1];
		}
		boolean error;
		int oldSelect = selectedLibrary;

		// Iterates over a copy of the keys so entries can be removed from openPorts inside the
		// loop; each open port is released and its auto-close cancelled before removal.
		Collection oldPorts = new Vector(openPorts.keySet());
		RS232Port port;
		String key;
		Iterator iter = oldPorts.iterator();
		while (iter.hasNext()) {
			key = (String)iter.next();
			port = (RS232Port)openPorts.get(key);
			if (port.isOpen()) {	//close and cancel autoclose
				if (debug) { message = "Closing "+port.portName; }
				port.release();
				port.cancelAutoClose();
			}
			openPorts.remove(key);
		}

		Enumeration enumeration = null;
		int portNumber = 0;
		// Tries the current library, and on an Error or an empty listing drops it and retries with
		// the next one. Example: with libraries [1, 2] and selectedLibrary 1, an empty listing
		// removes 1 and retries with 2; if that also fails, selectedLibrary becomes -1 and an
		// empty list is returned.
		do {
			// An unspecified selection (0) resolves to the first loadable library.
			if ((selectedLibrary == 0) && (availableLibraries.size() > 0)) {
				int id = ((Integer)availableLibraries.get(0)).intValue();
				selectedLibrary = id;
			}
			try {
				enumeration = DriverList.listDrivers();
				if (enumeration.hasMoreElements()) {
					error = false;
				}
				else {
					error = true;
				}
			}
			catch (Error e) {
				error = true;
				if (debug) { message = "CommPortIdentifier not available! "+e.getMessage(); }
				else { LOG.error("CommPortIdentifier not available! "+e.getMessage()); }
			}
			if (error) {
				Integer id = new Integer(selectedLibrary);
				availableLibraries.remove(id);
				if (availableLibraries.size() > 0) {
					id = (Integer)availableLibraries.get(0);
					selectedLibrary = id.intValue();
				}
				else {
					selectedLibrary = -1;
				}
			}
		} while (error && (selectedLibrary > 0));
		if (selectedLibrary == -1) {
			if (!debug) { LOG.error("No port with any library found!"); }
			return new ArrayList();
		}

		// Persists a library that was chosen automatically, so the next start uses it directly.
		if (oldSelect == 0) {
			config.put("RS232.native.library", libraryNames[selectedLibrary]);
		}

		String name;
		ValueAccessor identifier;
		ArrayList ports = Collections.list(enumeration);
		iter = ports.iterator();
		for (; iter.hasNext();) {
			identifier = (ValueAccessor)iter.next();
			name = identifier.getKey();
			// Only identifiers whose getCount() is 1 become RS232Port entries; all others are
			// skipped.
			if (identifier.getCount() == 1) {
				if (openPorts.containsKey(name)) {
					// name already listed: the new entry replaces the previous one
					oldPorts.remove(name);
				}
				RS232Port accepted = new RS232Port(identifier, this);
				if (debug) { message = "Port accepted: "+accepted.portName; }
				openPorts.put(name, accepted);
			}
		}
		// The result is a new list, so callers can change it without touching openPorts; each
		// value is cast to CommDriver and ordered by getDriverName().
		ArrayList result = new ArrayList(openPorts.values());
		Collections.sort(result,
				new Comparator() { 
					private int compareByName(CommDriver a, CommDriver b) {
						return a.getDriverName().compareTo(b.getDriverName());
					}
					public final int compare(Object a, Object b) {
						return compareByName((CommDriver) a, (CommDriver) b);
					}
				});

		return result;
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public final List getDrivers() {
		return drivers;
	}

	@Override
	public String toString() {
		return "RS232 Driver";
	}

	/**
	 * Read once at class load; no shown code changes it afterwards.
	 */
	public static int getAutocloseTimeout() {
		return autocloseTimeout;
	}

}
