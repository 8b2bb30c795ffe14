/*
 * Adapts a JD2XX handle and a device index to the DeviceChannel interface, turning each
 * IOException into a UsbDeviceException that keeps only the message. The opened flag changes only
 * when the underlying open or close call succeeds. getDescriptor reads the EEPROM and builds an
 * FtdiDeviceInfo from it.
 */
package velsato.editor;

import java.io.IOException;

import jd2xx.JD2XX;

public final class FtdiDevice implements DeviceChannel {
    private JD2XX device;
    private int deviceIndex;
    public boolean opened;
    
    public FtdiDevice (JD2XX device, int deviceIndex) {
    	this.device = device;
    	this.deviceIndex = deviceIndex;
    }
    
    // opens the device temporarily if it is not already open
    public final UsbDeviceDescriptor getDescriptor() throws UsbDeviceException {
        try {
            // flag records whether the device was already open, so the finally block closes it
            // only when this call opened it, even if eeRead throws.
            boolean flag;
            if (!(flag = opened)) {
                open();
            }
            JD2XX.ProgramData programdata;
            try {
                programdata = device.eeRead();
            } finally {
                if (!flag) {
                    close();
                }
            }
            return new FtdiDeviceInfo(programdata);
        } catch (IOException _ex) {
            throw new UsbDeviceException(_ex.getMessage());
        }
    }

    public final void open() throws UsbDeviceException {
        try {
            // If open throws, opened keeps its previous value.
            device.open(deviceIndex);
            opened = true;
            return;
        } catch (IOException _ex) {
            throw new UsbDeviceException(_ex.getMessage());
        }
    }

    public final SerialPortControl getSerialPort() {
        // Each call creates a new JD2XXSerialPort around the same device handle.
        return new JD2XXSerialPort(this.device);
    }

    public final void close()
        throws UsbDeviceException
    {
        try
        {
        	device.close();
            // A failing close skips this line and leaves opened unchanged.
            opened = false;
            return;
        }
        catch(IOException ioexception)
        {
            throw new UsbDeviceException(ioexception.getMessage());
        }
    }

    public final boolean isOpen()
    {
        return opened;
    }

    public final int read()
        throws UsbDeviceException
    {
        try
        {
            // Returns whatever device.read() yields; I/O failures surface as UsbDeviceException
            // carrying only the message.
            return device.read();
        }
        catch(IOException ioexception)
        {
            throw new UsbDeviceException(ioexception.getMessage());
        }
    }

    public final void write(byte abyte0[])
        throws UsbDeviceException
    {
        try
        {
        	device.write(abyte0);
            return;
        }
        catch(IOException ioexception)
        {
            throw new UsbDeviceException(ioexception.getMessage());
        }
    }

    public final void writeByte(int i)
        throws UsbDeviceException
    {
        try
        {
        	// Uses JD2XX's write(int) overload rather than wrapping the value in an array.
        	device.write(i);
            return;
        }
        catch(IOException _ex)
        {
            throw new UsbDeviceException(_ex.getMessage());
        }
    }

}
