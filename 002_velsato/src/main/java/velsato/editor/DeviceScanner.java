/*
 * Lists the devices reported by the ftd2xx Service and wraps each one in a DeviceChannelImpl.
 */
package velsato.editor;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import java.util.ArrayList;
import java.util.List;

public final class DeviceScanner {

	/**
	 * Synchronized on the class so two scans cannot run at once. No devices gives an empty array;
	 * a library failure becomes a DeviceException that keeps only the message.
	 */
	public static synchronized DeviceChannel[] listDevices() throws DeviceException {
		List list = new ArrayList();
		try {
			Device[] deviceList = Service.listDevices();
			Device[] deviceArray = deviceList;
			Device[] devices = deviceList;
			int count = deviceList.length;

			for (int i = 0; i < count; ++i) {
				Device channel = devices[i];
				list.add(new DeviceChannelImpl(channel));
			}
		} catch (FTD2xxException e) {
			throw new DeviceException(e.getMessage());
		}
		return (DeviceChannel[]) list.toArray(new DeviceChannel[list.size()]);
	}

}
