package velsato.ide;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jd2xx.JD2XX;

/**
 * DeviceEnumerator - Enumerates the devices available via the FTDI driver.
 */
public final class DeviceEnumerator {

    /**
     * Enumerates the devices available on the local host.
     * Uses the FTDI D2XX API via JD2XX.
     */

    public synchronized static UsbConnection[] listDevices() throws UsbException {
        // Creates one connection per listed device, identified by its list position, all sharing a
        // single JD2XX instance. Failures become UsbException.
        List result = new ArrayList();
        try {
            JD2XX fdti = new JD2XX();
            Object[] devList = fdti.listDevices(536870912);
            for (int i = 0; i < devList.length; i++) {
                result.add(new JD2XXConnection(fdti, i));
            }
        }
        catch (IOException e) {
            throw new UsbException(e.getMessage());
        }
        return (UsbConnection[]) result.toArray(new UsbConnection[result.size()]);
    }
}
