package velsato.ide;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jd2xx.JD2XX;
import jd2xx.JD2XXInputStream;
import jd2xx.JD2XXOutputStream;

/**
 * Establishes a connection with a JD2XX device.
 */
public final class JD2XXConnection implements UsbConnection  {

    private JD2XX device;
    private int deviceIndex;
    public boolean opened;

    /**
     * Construct the device connection, using the given device.
     * @param exec The JD2XX driver.
     */
    public JD2XXConnection(JD2XX exec, int device) {
        this.device = exec;
        deviceIndex = device;
    }
    /**
     * Provide the user friendly name of the serial communication port used.
     * @return the user friendly port name
     */
    public final String getPortName() {
        // The same name is returned for every device index.
        return "JD2xx";
    }

    /**
     * Read the program data of the device, opening the device temporarily if needed.
     * @return a descriptor for the device
     * @exception UsbException thrown when device information cannot be read
     */
    public final UsbDeviceInfo getDeviceInfo() throws UsbException {
    	try {
            // The prior state is remembered so that a device opened here is closed again, while
            // one that was already open stays open.
            boolean wasOpen = opened;
            
            if (!wasOpen) {
                open();
            }
            JD2XX.ProgramData data;
            try {
                data = device.eeRead();
            } finally {
                if (!wasOpen) {
                    close();
                }
            }
            return new DeviceInfoAdapter(data);
    	}
    	catch (IOException e) {
    		// Only the message of the I/O error is carried into the thrown exception.
    		throw new UsbException(e.getMessage());
    	}
    }

    /**
     * Set the bit mode of the device.
     * @exception UsbException thrown when the bit mode cannot be set
     */
    public final void setParameter(int flags, BitMode mode) throws UsbException {
    	try {
            // Each mode maps to a fixed value from 0 to 6. Any other mode, including null, leaves
            // the device untouched.
            if (mode == BitMode.RESET) {
                device.setBitMode(flags, 0);
                
            }
            else if (mode == BitMode.ASYNCHRONOUS) {
                device.setBitMode(flags, 1);
            }
            else if (mode == BitMode.MPSSE) {
                device.setBitMode(flags, 2);
            }
            else if (mode == BitMode.SYNCHRONOUS) {
                device.setBitMode(flags, 3);
            }
            else if (mode == BitMode.MCU_HOST_BUS_EMULATION) {
                device.setBitMode(flags, 4);
            }
            else if (mode == BitMode.FAST_OPTO_ISOLATED_SERIAL) {
                device.setBitMode(flags, 5);
            }
            else if (mode == BitMode.CBUS_BIT_BANG) {
                device.setBitMode(flags, 6);
            }
    	}
    	catch (IOException e) {
    		throw new UsbException(e.getMessage());
    	}
    }

    /**
     * Open the connection to the device.
     * @exception UsbException thrown when the device cannot be opened
     */
    public final void open() throws UsbException {
    	try {
            device.open(deviceIndex);
            // Set only after open succeeds, so a failed open leaves the flag as it was.
            opened = true;
    	}
    	catch (IOException e) {
    		throw new UsbException(e.getMessage());
    	}
    }

    public final UsbSerialPort getSettings() {
        return new JD2XXSerialAdapter(device);
    }

    /**
     * Provide an output stream for writing to the communication port.
     * @return a new output stream
     */
    public final OutputStream getOutputStream() {
        // Each call wraps the same device in a new stream.
        return new JD2XXOutputStream(device);
    }

    /**
     * Provide an input stream for reading from the communication port.
     * @return a new input stream
     */
    public final InputStream getInputStream() {
        return new JD2XXInputStream(device);
    }

    /**
     * Close communication to the device.
     */
    public final void close() throws UsbException {
    	try {
            device.close();
            // Cleared only when close succeeds.
            opened = false;
    	}
    	catch (IOException e) {
    		throw new UsbException(e.getMessage());
    	}
    }

    /**
     * Flag indicating if opened.
     *
     * @return true if opened
     */
    public final boolean isOpen() {
        return (opened);
    }
}
