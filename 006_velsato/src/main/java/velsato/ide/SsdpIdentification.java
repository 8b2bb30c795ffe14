package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a centralized implementation of an UPnP/Ethernet device identification.
 */
public class SsdpIdentification implements ItemRegistry{


/**
 * The commons log is used only for the trace fallback below.
 */
static private final Log log = LogFactory.getLog("velsato.framework.comm.driver.ethernet.upnp.UPNPIdentification");
static private final LogRegistry logger = LogRegistry.getLogger("velsato.framework.comm");

public static final List supported = new ArrayList();

private final SsdpDiscovery ssdpDiscovery = new SsdpDiscovery();
static{
	supported.add("Ethernet"); //$NON-NLS-1$
};

/**
 * Scan the given device for known entities.
 * @param device device to scan
 * @param request callback interface for reply
 */
public final void register(TargetDevice device, DeviceRequest request) {
	// Read once for the whole call.
	boolean loggerEnabled = logger.isEnabled();
    // Devices other than EthernetPort are passed over without a reply.
    if (device instanceof EthernetPort) {
    	if (loggerEnabled) {
    		logger.info("getConnectedDevices("+device.getName()+") - start"); //$NON-NLS-1$ //$NON-NLS-2$
    	}
    	try {
			ssdpDiscovery.discover(((EthernetPort)device).getSsdpTimeout(),((EthernetPort)device).getSsdpTarget(),(EthernetPort)device,request);
		} catch (IOException e) {
			// A discovery IOException is logged and never rethrown, so the caller sees only
			// missing replies. It goes to the registry when enabled, otherwise only to trace.
			if (loggerEnabled) {
			logger.warn("IOException occurs while discovering at port: "+device.getName(),e); //$NON-NLS-1$
			}else{
				log.trace("IOException occurs while discovering at port: "+device.getName(),e); //$NON-NLS-1$
			}
		}
	}
	
}

public final List getRegistered() {
	// The shared static list is returned, so changes affect every instance.
	return supported;
}

/**
 *
 * @return a displayable name for this driver
 */
@Override
public String toString() {
	return "SSDPIdentification"; //$NON-NLS-1$
}

/**
 * Registers a UPNP device found listener.
 * @param listener
 */
public final void add(DeviceFoundListener listener){
	ssdpDiscovery.addListener(listener);
}

/**
 * Removes previously added UPNP device found listener.
 * @param listener
 */
public final void remove(DeviceFoundListener listener){
	ssdpDiscovery.removeListener(listener);
}
}
