package velsato.ide;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Service;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can list FTDI devices but only on platforms supported by FTD2xx
 * native libs.
 */
public final class FtdiDeviceLister {

	/**
	 * List all devices that identify as FTDI devices.
	 * 
	 * @return An array of <code>UsbConnection</code>s.
	 * @throws UsbException if the devices cannot be listed
	 */
    public synchronized static UsbConnection[] listDevices() throws UsbException {
		// The class-level lock from synchronized static serializes concurrent listings. With no
		// devices, an empty array is returned.
		final List devices = new ArrayList();

		try {
			for (Device device : Service.listDevices()) {
				devices.add(new FTD2xxConnection(device));
			}
		} catch (FTD2xxException e) {
		    // One failure aborts the whole listing; no partial list is returned.
		    throw new UsbException(e.getMessage());
        }

		return (UsbConnection[]) devices.toArray(new UsbConnection[devices.size()]);
    }
}
