/*
 * Stand-in for the FTDI D2XX Java API (package com.ftdichip.ftd2xx), which no registry serves.
 * The "devices" are the host's serial ports named in the system property ftd2xx.ports (see
 * Service), opened through gnu.io (com.neuronrobotics:nrjavaserial). Only the members the project calls are here.
 */
package com.ftdichip.ftd2xx;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Lists the devices named in the system property ftd2xx.ports: a comma separated list of serial
 * port names, each optionally followed by @VID:PID in hex, e.g.
 * -Dftd2xx.ports=/dev/ttyUSB0@0403:e0ea,/dev/ttyUSB1 (without VID:PID a device reports 0403:6001).
 */
public class Service {

	public static final String PORTS_PROPERTY = "ftd2xx.ports";

	/** the same port name always gives the same device, so an open device stays found */
	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();

	public static synchronized Device[] listDevices() throws FTD2xxException {
		Map<String, Device> listed = new LinkedHashMap<String, Device>();
		for (String entry : System.getProperty(PORTS_PROPERTY, "").split(",")) {
			entry = entry.trim();
			if (entry.length() == 0) {
				continue;
			}
			int vendorID = 0x0403;
			int productID = 0x6001;
			String name = entry;
			int at = entry.lastIndexOf('@');
			if (at >= 0) {
				name = entry.substring(0, at);
				String[] ids = entry.substring(at + 1).split(":");
				try {
					vendorID = Integer.parseInt(ids[0], 16);
					productID = Integer.parseInt(ids[1], 16);
				} catch (RuntimeException e) {
					throw new FTD2xxException(PORTS_PROPERTY + ": bad VID:PID in " + entry);
				}
			}
			Device device = devices.get(entry);
			if (device == null) {
				device = new Device(new DeviceDescriptor(name, vendorID, productID));
				devices.put(entry, device);
			}
			listed.put(entry, device);
		}
		return listed.values().toArray(new Device[listed.size()]);
	}
}
