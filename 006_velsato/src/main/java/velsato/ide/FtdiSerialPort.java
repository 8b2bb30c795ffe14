package velsato.ide;

import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.FTD2xxException;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Port;
import com.ftdichip.ftd2xx.StopBits;

/**
 * Adapter for a serial port of the FTDI driver.
 */
public final class FtdiSerialPort implements UsbSerialPort {

    /**
     * The native port.
     */
    private Port port = null;

    /**
     * Creates a new <code>FtdiSerialPort</code>.
     * 
     * @param port The native port.
     */
    public FtdiSerialPort(final Port port) {
        super();

        this.port = port;
    }

    public final void setBaudRate(long baudRate) throws UsbException {
        try {
            port.setBaudRate(baudRate);
        }
        catch (FTD2xxException e) {
            // Only the message of the FTDI exception is kept.
            throw new UsbException(e.getMessage());
        }
    }

    /**
     * Sets the data characteristics of the native port.
     * 
     * @param data the data bits
     * @param stop the stop bits
     * @param parity the parity
     * @throws UsbException if the native port rejects the settings
     */
    public final void setDataCharacteristics(SerialDataBits data, SerialStopBits stop,
            SerialParity parity) throws UsbException {

        // translate data bits
        DataBits b = DataBits.DATA_BITS_8;
        // Any data setting other than 5, 6 or 7 bits becomes 8 bits.
        if (data == SerialDataBits.DATA_BITS_5) {
            b = DataBits.DATA_BITS_5;
        }
        else if (data == SerialDataBits.DATA_BITS_6) {
            b = DataBits.DATA_BITS_6;
        }
        else if (data == SerialDataBits.DATA_BITS_7) {
            b = DataBits.DATA_BITS_7;
        }

        // translate stop bits
        StopBits s = StopBits.STOP_BITS_1;
        // Any stop setting other than 2 or 1.5 becomes 1 stop bit.
        if (stop == SerialStopBits.STOP_BITS_2) {
            s = StopBits.STOP_BITS_2;
        }
        else if (stop == SerialStopBits.STOP_BITS_1_5) {
            s = StopBits.STOP_BITS_1_5;
        }

        // translate parity
        Parity p = Parity.NONE;
        // Any parity not listed becomes no parity.
        if (parity == SerialParity.EVEN) {
            p = Parity.EVEN;
        }
        else if (parity == SerialParity.MARK) {
            p = Parity.MARK;
        }
        else if (parity == SerialParity.ODD) {
            p = Parity.ODD;
        }
        else if (parity == SerialParity.SPACE) {
            p = Parity.SPACE;
        }

        // do it
        try {
            // All three settings are applied to the port in a single call.
            this.port.setDataCharacteristics(b, s, p);
        }
        catch (FTD2xxException e) {
            throw new UsbException(e.getMessage());
        }
    }
}
