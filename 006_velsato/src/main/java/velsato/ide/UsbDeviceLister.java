package velsato.ide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used internally to list all available devices.
 */
public final class UsbDeviceLister {
	private static UsbDevice[] devices = null;
	private static long expiryTime = System.currentTimeMillis();
	private static int sourceMode = 0;
	
	/**
	 * Return a list of available usb devices.
	 * @return an array of accessible devices
	 * @throws UsbException if the devices cannot be listed
	 */
	public static synchronized UsbDevice[] getEntries() throws UsbException {
		// The list is rebuilt when it is empty, when the driver library changed, or after 30
		// seconds.
		boolean freshList = (devices == null) || (devices.length == 0);
		if(!freshList && sourceMode != UsbDriver.libraryIndex) {
			freshList = true;
			devices = null;
		}
		if(!freshList && System.currentTimeMillis() > expiryTime) {
			freshList = true;
		}
		// No rebuild while any cached device is open, even if expired or the library changed.
		if (freshList && devices != null) {
			for (final UsbDevice device : devices) {
				if (device.opened) {
					freshList = false;
					break;
				}
			}
		}
		if (freshList) {
			UsbDevice[] devicesTmp;
			
			// 30000 ms, so a rebuild happens at most every 30 seconds unless forced.
			expiryTime = System.currentTimeMillis() + 30000;
			sourceMode = UsbDriver.libraryIndex;
			if (sourceMode  == 1) {
				final List list = new ArrayList();
				for (final UsbConnection connection : FtdiDeviceLister.listDevices()) {
					list.add(new UsbDevice(connection));
				}
				devicesTmp = (UsbDevice[]) list.toArray(new UsbDevice[list.size()]);
			} else if (sourceMode  == 2) {
				final List list = new ArrayList();
				for (final UsbConnection connection : DeviceEnumerator.listDevices()) {
					list.add(new UsbDevice(connection));
				}
				devicesTmp = (UsbDevice[]) list.toArray(new UsbDevice[list.size()]); 
			} else {
				// For any other library index the list is null, and so is the result.
				devicesTmp = null;
			}
			
			if (devices == null) {
				devices = devicesTmp;
			} else {
				/*
				 * Devices that were already listed keep their previous instance,
				 * all others are taken from the new list.
				 */
				final List result = new ArrayList();
				// Devices found again keep their old instance, so callers holding them see the
				// same object. A match is removed, so each old instance is reused at most once.
				// Old devices missing from the new list are dropped.
				final List oldList = new ArrayList(Arrays.asList(devices));
				
				for (final UsbDevice device : devicesTmp) {
					boolean isOld = false;
					for (final Iterator it = oldList.iterator(); it.hasNext();) {
						final UsbDevice old = (UsbDevice) it.next();
						if (old.equals(device)) {
							isOld = true;
							result.add(old);
							oldList.remove(old);  // is not required later so remove from list
							break;
						}
					}
					if (!isOld) {
						result.add(device);
					}
				}
				devices = (UsbDevice[]) result.toArray(new UsbDevice[result.size()]);
			}
		}
		return devices;
	}
}
