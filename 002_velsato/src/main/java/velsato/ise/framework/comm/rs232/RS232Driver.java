/*
 * Builds the list of serial ports the framework can use: ports from the editor-level port manager
 * come first, then USB serial devices from the device cache. The constructor is private, so
 * callers go through getDefaultInstance, and each getPorts call builds a new list.
 */
package velsato.ise.framework.comm.rs232;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import velsato.editor.UsbDeviceCache;
import velsato.editor.CommDriver;
import velsato.editor.UsbDevice;

public class RS232Driver {

	private velsato.editor.RS232Driver portManager;

	private RS232Driver(velsato.editor.RS232Driver portMgr) {
		portManager = portMgr;
	}

	public static RS232Driver getDefaultInstance() {
		return new RS232Driver(velsato.editor.RS232Driver.getInstance());
	}

	public List<RS232Port> getPorts() {
		List ports = portManager.getPorts();
		List<RS232Port> rs232Ports = new ArrayList<RS232Port>();

		Iterator itor = ports.iterator();
		while (itor.hasNext()) {
			// Each element must be an editor RS232Port. This cast sits outside the try, so a
			// mismatch is thrown to the caller instead of being ignored.
			CommDriver port = (CommDriver) itor.next();
			rs232Ports.add(new RS232Port((velsato.editor.RS232Port) port));
		}

		try {
			int i = 0;
			UsbDevice[] usbPorts = UsbDeviceCache.getDevices();
			if (usbPorts != null) {
				for (UsbDevice portWrapper : usbPorts) {
					// Names follow the order of the cache, so three devices become USB0, USB1 and
					// USB2. If a Throwable stops the loop, the ports already added stay in the
					// list.
					String portName = "USB"+i;
					rs232Ports.add(new RS232PortOverUSB(portWrapper, portName));
					i++;
				}
				
			}

		} catch (Throwable e) {
			// ignore errors while listing USB ports
		}
		return rs232Ports;
	}

}
