package velsato.ide;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>This class creates a list of all available communication ports.</p>
 */
public final class PortLister {

	private final static LogRegistry log = LogRegistry.getLogger("velsato.framework.comm");

	/**
	 * <p>Get a list of all available communication ports.
	 * @return an Enumeration object containing PortIdentifiers</p>
	 */
	public static Enumeration listPorts() {
		boolean pcp = log.isEnabled();
		int selectedLibrary =  RS232Driver.selectedLibrary;
		if (pcp) log.info("getPortIdentifiers() - start");
		Enumeration ids = null;
    	// Library 2 uses CommPortEntry and 1 uses JavaCommPortEntry. Any other value gives an empty
    	// enumeration.
    	if (selectedLibrary == 2){
			ids = CommPortEntry.getPorts();
		} else if (selectedLibrary == 1){
			ids = JavaCommPortEntry.listPorts();
		}
		Vector<PortIdentifier> portIdentifierVector = new Vector<PortIdentifier>();
		while ((ids != null) && ids.hasMoreElements()) {
			// Every element must be a PortIdentifier, or this throws ClassCastException.
			PortIdentifier entry = (PortIdentifier) ids.nextElement();
			portIdentifierVector.add(entry);
		}
		if (portIdentifierVector.isEmpty()) {
			if (pcp) log.info("No ports found!");
		}
		// The enumeration is over a new Vector, so later port changes don't affect it.
		return portIdentifierVector.elements();
	}
}
