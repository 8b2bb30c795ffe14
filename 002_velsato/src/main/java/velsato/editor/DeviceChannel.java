/*
 * a byte-level link to a USB device: open it, read one value at a time, write arrays or single
 * bytes, close it, and reach its descriptor and serial port control.
 */
package velsato.editor;

public interface DeviceChannel
{
    UsbDeviceDescriptor getDescriptor()
        throws UsbDeviceException;

    void open()
        throws UsbDeviceException;

    SerialPortControl getSerialPort();

    void close()
        throws UsbDeviceException;

    boolean isOpen();

    int read()
        throws UsbDeviceException;

    void write(byte[] data)
        throws UsbDeviceException;

    void writeByte(int value)
        throws UsbDeviceException;
}
