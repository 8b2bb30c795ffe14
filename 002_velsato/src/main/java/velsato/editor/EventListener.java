package velsato.editor;

/**
 * The delegate is implemented by classes that contain callback methods which implement
 * the actions performed on a channel.
 */
public interface EventListener
{

    /**
     * Callback that is invoked to open a channel.
     * @param bits the wordlength
     * @param stopbits the number of stop bits
     * @param parity the parity
     * @throws UsbDeviceException
     */
    void onRequest(DataBits2 bits, StopBits2 stopbits, Parity2 parity)
    throws UsbDeviceException;

    /**
     * Callback that is invoked to open a channel.
     * @param flowControl the flowcontrol
     * @throws UsbDeviceException
     */
    void onResponse(FlowControl2 flowControl)
    throws UsbDeviceException;

    /**
     * Callback that is invoked in order to send a line break.
     * @param milliseconds
     * @throws UsbDeviceException
    */
    void onDelay(long milliseconds)
    throws UsbDeviceException;
}
