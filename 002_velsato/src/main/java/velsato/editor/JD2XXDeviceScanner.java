package velsato.editor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jd2xx.JD2XX;

/**
 * The device scanner returns a list of device-channels.
 */
public final class JD2XXDeviceScanner {

    /**
     * Returns all uarts of all devices.
     * 
     * @return an array of channels
     * @throws DeviceException
     */
    public static synchronized DeviceChannel[] scanDevices()
            throws DeviceException {
        // Synchronized, so only one scan runs at a time across all callers.
        List deviceList = new ArrayList();
        try {
            // Get instance
            JD2XX driver = new JD2XX();

            Object[] device = null;

            // list devices
            device = driver.listDevices(536870912);
            // Only the number of listed devices is used. Each index becomes one FtdiDevice sharing
            // the same driver.
            for (int i = 0; i < device.length; i++) {
                deviceList.add(new FtdiDevice(driver, i));
            }
        } catch (IOException e) {
            // Only the message of the IOException is carried over into the DeviceException.
            throw new DeviceException(e.getMessage());
        }
        return (DeviceChannel[]) deviceList.toArray(new DeviceChannel[deviceList
                .size()]);
    }
}
