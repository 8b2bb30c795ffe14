package velsato.editor;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;

/**
 * Controller for drivers used to identify devices.
 */
public class UpnpIdentification
implements ItemSource
{
    /**
     * One shared list that getItems returns directly, so changes made by a caller are seen
     * everywhere.
     */
    public final static List transports;
    
    /**
     * Runs once when the class loads; the list then holds only "Ethernet".
     */
    static
    { 
    	LogFactory.getLog("velsato.framework.comm.driver.ethernet.upnp.UPNPIdentification");
    	LibraryFactory.getInstance("velsato.framework.comm");

    	// define the default driver fallback
    	transports = new ArrayList();
    	transports.add("Ethernet");
    }
    
    
    // ------------------------------------------------------------------------
    // Implementation of the ItemSource interface.
    // ------------------------------------------------------------------------

    /**
     * {@inheritDoc}
     * @return the identification drivers
     */
    public final List getItems()
    {
		return transports;
    }
			
	@Override
	public String toString()
	{
		return "SSDPIdentification";
	}
}
