package velsato.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide USB device cache. It is rescanned when empty, when the active driver changes, or 30
 * seconds after the last scan.
 */
public final class UsbDeviceCache {
    
    private static UsbDevice[] cachedDevices = null;
    private static long expiryTime = System.currentTimeMillis();
    private static int sourceKind = 0;

    public static synchronized UsbDevice[] getDevices() throws DeviceException {
    	
    	boolean refresh = cachedDevices == null || cachedDevices.length == 0;
        
        // check if the active driver has changed
	    if (!refresh && sourceKind != UsbDriver.activeDriver) {
	        refresh = true;
	        cachedDevices = null;
	    }
    	
        if (!refresh) {
	        refresh = System.currentTimeMillis() > expiryTime;	     
        }
	        
	    // While any cached device is open, an expiry refresh is postponed. This keeps open
	    // wrappers from being replaced.
	    if (refresh && (cachedDevices != null)) {
	    	for (UsbDevice device : cachedDevices) {
		        if (device.open) {
		        	refresh = false;
		        	break;
		        }
	    	}
	    }

        if (refresh) {
            
            
            // The next refresh is due 30 seconds after this one starts.
            expiryTime = System.currentTimeMillis() + 30000L;
            
            UsbDevice[] devices = null;

            // refresh the device cache
            sourceKind = UsbDriver.activeDriver;

            // Only driver values 1 and 2 are scanned; any other value leaves devices null.
            if (sourceKind == 1) {
                List channelList2 = new java.util.ArrayList();
                for (DeviceChannel channel: DeviceScanner.listDevices()) {
                    channelList2.add(new UsbDevice(channel));
                }           
                devices = (UsbDevice[]) channelList2.toArray(new UsbDevice[channelList2.size()]);
            }
            else if (sourceKind == 2) {
                List channelList2 = new java.util.ArrayList();
                for (DeviceChannel channel: JD2XXDeviceScanner.scanDevices()) {
                    channelList2.add(new UsbDevice(channel));
                }           
                devices = (UsbDevice[]) channelList2.toArray(new UsbDevice[channelList2.size()]);
            }

            // append/overwrite the old cache 
            if (cachedDevices == null) {
                cachedDevices = devices;
            } else {
                List newData = new ArrayList();
                List oldData = new ArrayList(Arrays.asList(cachedDevices));
                // A wrapper equal to a cached one is replaced by the cached instance to keep its
                // open state. Cached wrappers not found again are dropped, and the order follows
                // the new scan.
                for (UsbDevice newWrapper : devices) {
                    boolean isNew = true;
                    for (Iterator oIter = oldData.iterator(); oIter.hasNext();) {
                        UsbDevice oldWrapper = (UsbDevice) oIter.next();
                        if (oldWrapper.equals(newWrapper)) {
                            // wrapper is already within the list:
                            // add old wrapper to keep its open state
                            newData.add(oldWrapper);
                            oIter.remove();
                            isNew = false;
                            break;
                        }
                    }
                    if (isNew) {
                        // wrapper is not within the old list -> is new: add
                        newData.add(newWrapper);
                    }
                }                
                cachedDevices = (UsbDevice[]) newData.toArray(new UsbDevice[newData.size()]);
            }
        }
        return cachedDevices;
    }
}
