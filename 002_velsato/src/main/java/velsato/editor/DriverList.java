package velsato.editor;

import java.util.Enumeration;
import java.util.Vector;

public final class DriverList {
    private static final LibraryFactory logger = LibraryFactory.getInstance("velsato.framework.comm");
    

    /**
     * Lists the ports of the comm library selected in RS232Driver.
     * @return Enumeration of the ports found at host
     */
    public static Enumeration listDrivers() {
        // libraryClass picks the backend: 2 uses CommPortEntry and 1 uses CommPortWrapper. Any
        // other value, or null ports, yields an empty enumeration.
        Vector driverDesc = new Vector();
        int libraryClass = RS232Driver.selectedLibrary;
        Enumeration ports = null;
        if (libraryClass == 2) {
        	ports = CommPortEntry.getPorts();
        }
        else if (libraryClass == 1) {
        	ports = CommPortWrapper.listPorts();
        }
        if (ports != null) {
	        while (ports.hasMoreElements()) {
	        	// Every port must be a ValueAccessor; any other element throws ClassCastException.
	        	driverDesc.add((ValueAccessor)ports.nextElement());
	        }
        }
        if (driverDesc.isEmpty()) {

        }
        return driverDesc.elements();
    }
}
