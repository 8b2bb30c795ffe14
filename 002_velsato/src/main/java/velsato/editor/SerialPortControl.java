package velsato.editor;

/**
 * Serial settings of a channel: baud rate, data characteristics and flow control.
 */
public interface SerialPortControl
{

    /**
     * Sets the data bits, stop bits and parity.
     * @param bits the wordlength
     * @param stopbits the number of stop bits
     * @param parity the parity
     * @throws UsbDeviceException
     */
    void setDataCharacteristics(SerialDataBits bits, SerialStopBits stopbits, SerialParity parity)
    throws UsbDeviceException;

    /**
     * Sets the flow control.
     * @param flowControl the flowcontrol
     * @throws UsbDeviceException
     */
    void setFlowControl(SerialFlowControl flowControl)
    throws UsbDeviceException;

    /**
     * Sets the baud rate.
     * @param baudRate
     * @throws UsbDeviceException
    */
    void setBaudRate(long baudRate)
    throws UsbDeviceException;
}
