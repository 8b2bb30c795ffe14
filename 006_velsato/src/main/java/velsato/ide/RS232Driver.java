package velsato.ide;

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
 * RS232 device driver.
 * 
 * <pre>
 * <b><i>Description:</i></b>
 * Detects the available serial communication library (Java Comm API or RXTX)
 * and lists the serial ports found with it as devices.
 * </pre>
 */

public class RS232Driver implements DeviceDriver {
	
	/** Logging Facility */
	private static final Log log = LogFactory.getLog("velsato.framework.comm.driver.rs232.RS232Driver");
	/**
	 * Each message goes to the trace log when it is enabled, otherwise to the commons log, never
	 * to both.
	 */
	private static final LogRegistry traceLog = LogRegistry.getLogger("velsato.framework.comm");
	
	/** Stores all RS232Driver attributes persistently  */
	private static final DeveloperSettings preferences = new DeveloperSettings("velsato.framework.comm");

	/** Timeout in milliseconds */
	public static int timeout = preferences.getInt("RS232.timeout",150);
	/**
	 * Milliseconds before an acquired port closes automatically; the default is 2000 and
	 * setAutoCloseDelay ignores values below 1000.
	 */
	private static int autoCloseDelay = preferences.getInt("RS232.port.autoclose",2000);
	
	/** Ports found by the last scan, keyed by port name. */
	private HashMap openPorts = new HashMap();
	
	/** Identification protocols registered for this driver. */
	private List drivers = new ArrayList();
	
	/**
	 * Holds the RXTX version once detection has loaded RXTX.
	 */
	private static String version = "";
	/**
	 * Indexed by library number minus one: entry 0 describes JavaComm (1), entry 1 describes RXTX
	 * (2) and is replaced by the detected RXTX version.
	 */
	private static String [] versionStrings = {"Java(TM) Comm API Specification 2.0",version};
	/**
	 * Indexed by library number, matching selectedLibrary; these names are what the preferences
	 * store.
	 */
	private static String [] libraryNames = {"unspecified","JavaComm","RXTXComm"};
	/**
	 * Detected library numbers (1 and/or 2), JavaComm first; getChildren removes a library once it
	 * fails to list ports.
	 */
	private static List availableLibraries=new ArrayList();
	/** Index into libraryNames: -1 no library, 0 unspecified, 1 JavaComm, 2 RXTX */
	public static int selectedLibrary=-1;
	private static ImageStream icon;
	static {
		try {
			icon = new ImageStream("images/rs232driver.gif", 0, null);
		}
		catch (ImageNotFoundException e) {
			// This should't ever happen...
		}
		// Runs detection once with bLibNameAlreadySet false, so the available list is filled and a
		// library is selected.
		checkLibraries(false);
	}
	

	/**
	 * With bLibNameAlreadySet true only the RXTX version string is refreshed and the state is
	 * logged; the available list and the selection stay as they are. A stored library name is
	 * matched ignoring case, and an unknown name counts as 0 (unspecified).
	 */
	private static void checkLibraries(boolean bLibNameAlreadySet) {
		final boolean bTraceLevel = traceLog.isEnabled();
		if (bTraceLevel) {
			traceLog.debug("checkLibraries() - start");
		}
		else {
			log.debug("checkLibraries() - start");
		}
		String strLib = preferences.get("RS232.native.library", "unspecified");
		int intLib = 0;
		for (int i = 0; i < libraryNames.length; i++) {
			if (libraryNames[i].equalsIgnoreCase(strLib)) {
				intLib = i;
				break;
			}
		}
		Integer preferedLibrary=new Integer(intLib);
		
		try {
			// Passing false only checks that the class is present, without running its static
			// initializers. Throwable is caught so that a linkage error also counts as "not
			// available".
			Class.forName("javax.comm.CommPortIdentifier",
					false, RS232Driver.class.getClassLoader()); 
			if (! bLibNameAlreadySet) {
				availableLibraries.add(new Integer(1));
			}
		} catch (Throwable t) {
			if (bTraceLevel) {
				traceLog.warn("Failed loading javax.comm: " + t);
			}
			else {
				log.error("Failed loading javax.comm: " + t);
			}
		}
		
		try {
			// Initialised before RXTXVersion: gnu.io's ports and native library come up from
			// CommPortIdentifier, and RXTXVersion taken first fails their initialisation.
			Class.forName("gnu.io.CommPortIdentifier",
					true, RS232Driver.class.getClassLoader());
			version = RXTXVersion.getVersion();
			versionStrings[1]=version;
			if (! bLibNameAlreadySet) {
				availableLibraries.add(new Integer(2));
			}
			// else selectedLibrary has been set from previous call
		} catch (Throwable t) {
			if (bTraceLevel) {
				traceLog.warn("Failed loading RXTX: " + t);
			}
			else {
				log.error("Failed loading RXTX: " + t);
			}
		}
		
		if (! bLibNameAlreadySet) {
			// The stored preference is used only if that library was detected; otherwise the
			// choice stays unspecified (0) until getChildren picks the first available library.
			if(availableLibraries.contains(preferedLibrary))
				selectedLibrary=preferedLibrary.intValue();
			else
				selectedLibrary=0;
		}
		if(selectedLibrary>=1){
			if (bTraceLevel) {
				traceLog.info("Using " + versionStrings[selectedLibrary-1]);
			}
		}
		else{
			if(availableLibraries.size()==0){
				if (bTraceLevel) {
					traceLog.warn("No RS232 driver found!");
				}
				else {
					log.error("No RS232 driver found!");
				}
				// With nothing detected the selection becomes -1, which getChildren and
				// getLibraryName treat as "no library".
				if (! bLibNameAlreadySet) {
					selectedLibrary=-1;
				}
			}
			else{
				if (bTraceLevel) {
					traceLog.info("RS232 driver not specified yet");
				}
				else {
					log.info("RS232 driver not specified yet");
				}
			}
		}
	}

	/**
	 * Constructor for driver instance creation. It should only be called
	 * once--more calls of it result in an InstantiatonException.
	 * 
	 * @throws InstantiationException  if the driver has already been loaded
	 */
	public RS232Driver()
	throws InstantiationException {
		// Only one instance may exist; a second construction throws.
		if(DriverRegistry.isDriverLoaded("RS232Driver"))
			throw new InstantiationException("This class may not be instantiated more than once!");
	
		// Keeps the identification protocols whose registered names include "RS232". A null array
		// leaves the list empty.
		ItemRegistry[] allDrivers=DriverRegistry.getIdentificationProtocols();
		for(int i=0;null!=allDrivers&&i<allDrivers.length;i++){
			if(allDrivers[i].getRegistered().contains(getName()))
				this.drivers.add(allDrivers[i]);
		}
	}
	
	/**
	 * sLib must equal one of versionStrings exactly; otherwise nothing changes. A match selects
	 * library i + 1 and stores its name in the preferences.
	 */
	public static void selectLibrary(String sLib) {
		for (int i = 0; i < versionStrings.length; i++) {
			if (versionStrings[i].equals(sLib)) {
				selectedLibrary = i + 1;
				if (traceLog.isEnabled()) {
					traceLog.info("Changed to " + versionStrings[i]);
				}
				else {
					log.info("Changed to " + versionStrings[i]);
				}
				preferences.put("RS232.native.library", libraryNames[selectedLibrary]);
				return;
			}
		}
	}
	
	/**
	 * Returns null while no library is selected (0 or -1).
	 */
	public static String getLibraryName() {
		if (selectedLibrary >= 1) {
			return versionStrings[selectedLibrary - 1];
		}
		else {
			return null;
		}
	}
	
	/**
	 * Descriptions are returned in the order of availableLibraries; for example, the list [2]
	 * yields versionStrings[1].
	 */
	public static String[] getLibraryNames() {
		String[] names = new String[availableLibraries.size()];
		for (int i = 0; i < names.length; i++) {
			int libIndex = ((Integer)availableLibraries.get(i)).intValue() - 1;
			names[i] = versionStrings[libIndex];
		}
		return names;
	}
	
	
	

	/* (non-Javadoc)
	 * @see DeviceDriver#getName()
	 */
	public final String getName() {
		return "RS232";
	}

	/* (non-Javadoc)
	 * @see DeviceDriver#refresh()
	 */
	public final void refresh() {
		// Passing true keeps the current selection; the port scan then rebuilds the device map.
		checkLibraries(true);
		getChildren();
	}

	/**
	 * Closes the previously found ports, scans the ports with the selected
	 * library (falling back to the other available libraries) and returns the
	 * accepted ports sorted by name.
	 * 
	 * @return A list of all devices found (This method is <i>synchronized</i>
	 * because it accesses the shared port map)
	 */
	public final synchronized List getChildren() {
		final boolean bTraceOutput = traceLog.isEnabled();
		if (bTraceOutput) {
			if (selectedLibrary >= 1) {
				traceLog.info("Get ports using " +versionStrings[selectedLibrary-1]);
			}
			else {
				if(availableLibraries.size()>0)
					traceLog.info("Get ports using unspecified library");
				else
					traceLog.info("Cannot search for ports, no valid library.");
			}
		}
		
		// Works on a copy of the keys, so entries can be removed from the map while iterating.
		Collection oldOpen = new Vector(openPorts.keySet());
		
		// Close and delete old ports
		for (Iterator i=oldOpen.iterator(); i.hasNext(); ) {
			String key = (String) i.next();
			RS232PortDevice port = (RS232PortDevice) openPorts.get(key);
			// Only acquired ports are closed, but every entry is removed from the map.
			if (port.isPortAcquired()) {
				if (bTraceOutput) {
					traceLog.debug("Closing " + port.portName);
				}
				port.close();
				port.cancelAutoClose();
			}
			openPorts.remove(key);
		}
		
		Enumeration ports=null;
		boolean fail;
		
		// Get all communication ports
		int oldLib=selectedLibrary;
		do {
			fail=false;

			// An unspecified selection is resolved to the first detected library before listing.
			if (selectedLibrary == 0 && availableLibraries.size() > 0) {
				selectedLibrary = ((Integer)availableLibraries.get(0)).intValue();
			}
			
			try {
				// An empty port list counts as a failure, just like an Error from the library.
				fail = ! (ports = PortLister.listPorts()).hasMoreElements();
			} catch (Error e) {
				if (bTraceOutput) {
					traceLog.warn("CommPortIdentifier not available! " + e.getMessage());
				}
				else {
					log.error("CommPortIdentifier not available! " + e.getMessage());
				}
				fail=true;
			}

			// Try other library
			if (fail) {
				// The failed library is dropped for the rest of the session, and the loop retries
				// with the next one until ports are listed or none is left (-1).
				availableLibraries.remove(new Integer(selectedLibrary));
				if(availableLibraries.size()>0) {
					selectedLibrary = ((Integer)availableLibraries.get(0)).intValue();
				}
				else {
					selectedLibrary = -1;
				}
			}
		} while (fail && selectedLibrary > 0);
		
		// library not found or other failure
		if (selectedLibrary == -1) {
			if (bTraceOutput) {
				traceLog.warn("No port with any library found!");
			}
			else {
				log.error("No port with any library found!");
			}
			// The previous ports have already been removed, so the result is empty.
			return new ArrayList();
		} 
		else if (oldLib == 0) {
			// If the choice was unspecified when the scan began, the library that worked is stored
			// so it is preferred at the next start.
			preferences.put("RS232.native.library", 
					libraryNames[selectedLibrary]);
		}
		
		
		List portslist=Collections.list(ports);
		for (Iterator i = portslist.iterator(); i.hasNext();) {
			PortIdentifier source = (PortIdentifier) i.next();;
			String key = source.getName();
			// Only sources whose port type is 1 become devices; all others are skipped.
			if (source.getPortType() == 1) { //FIXME if port types are really used, a constant should be used to represent the used port type
				if (openPorts.containsKey(key)) {
					// Delete open ports from cleanup List
					oldOpen.remove(key);
				}
				// A new device is created for every accepted port, replacing any entry with the
				// same name.
				RS232PortDevice port = new RS232PortDevice(source, this);
				if (bTraceOutput) {
					traceLog.debug("Port accepted: " + port.portName);
				}
				openPorts.put(key, port);
			}
		}
		List list = new ArrayList(openPorts.values());
		// Ordered by device name using String.compareTo, so upper case sorts before lower case.
		Collections.sort(list, new Comparator(){
			private int compareByName(TargetDevice o1, TargetDevice o2) {
				return o1.getName().compareTo(o2.getName());
			}
			public int compare(Object o1, Object o2) {
				return compareByName((TargetDevice)o1,(TargetDevice)o2);
			}
		});
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	public final List getRoots() {
		return drivers;
	}
	
	/** 
	 * Sets the time in milliseconds that a device may take before returning
	 * a result and stores it in the preferences.
	 *  
	 * @param setTimeout is the time that should be set for transaction timeouts.
	 */
	public static void setTimeout(int setTimeout){
		// Not range-checked; stored in the preferences so it applies after a restart.
		timeout = setTimeout;
		preferences.putInt("RS232.timeout",setTimeout);
	}
	
	public static int getTimeout(){
		return timeout;
	}
	
	@Override
	public String toString() {
		return "RS232 Driver";
	}

	/**
	 * @return Returns the autoCloseDelay.
	 */
	public static int getAutoCloseDelay() {
		return autoCloseDelay;
	}

	/**
	 * Set delay before automatically closing ports.
	 * @param autoCloseDelay The time delay defined in milliseconds. Values less than 
	 * 	1000ms are ignored.
	 */
	public static void setAutoCloseDelay(int autoCloseDelay) {
		// Values below 1000 leave both the delay and the stored preference unchanged.
		if (autoCloseDelay >= 1000) {
			RS232Driver.autoCloseDelay = autoCloseDelay;
			preferences.putInt("RS232.port.autoclose",autoCloseDelay);
		}
	}

	public final ImageStream getImageStream() {
		return icon;
	}

	public final String getDescription() {
		return "RS232Driver";
	}
}
