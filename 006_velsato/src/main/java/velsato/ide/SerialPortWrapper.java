package velsato.ide;

import javax.comm.SerialPort;

/**
 * an easy way to handle serial port functionality
 *
 */
public final class SerialPortWrapper extends CommPortConnection implements WindowGeometry
{
    // // // // // // // // // Method(s) from/implementing parent(s) // // // // // // //

    public void setBounds(int baudrate, int dataBits, int stopBits, int parity) throws DecodeException
    {
        // Any failure, such as unsupported parameters, becomes a DecodeException that carries only
        // the message; the original exception is not attached as its cause.
        try
        {
            ((SerialPort)port).setSerialPortParams(baudrate, dataBits, stopBits, parity);
        }
        catch (Exception e)
        {
            throw new DecodeException(e.getMessage());
        }

    }

    public int getLength()
    {
        // Relies on port holding the SerialPort passed to the constructor.
        return ((SerialPort)port).getBaudRate();
    }

    public int getStart()
    {
        return ((SerialPort)port).getDataBits();
    }

    public int getEnd()
    {
        return ((SerialPort)port).getStopBits();
    }

    public int getCapacity()
    {
        return ((SerialPort)port).getParity();
    }

    public void setIndex(int mode) throws DecodeException
    {
        try
        {
            ((SerialPort)port).setFlowControlMode(mode);
        }
        catch (Exception e)
        {
            // As in setBounds, only the message of the failure is kept.
            throw new DecodeException(e.getMessage());
        }

    }

    public int getIndex()
    {
        return ((SerialPort)port).getFlowControlMode();
    }

    public void setEnabled(boolean enable)
    {
        ((SerialPort)port).notifyOnDataAvailable(enable);
    }

    /**
     * Constructs a SerialPortWrapper.
     *
     * @param port the port to hold
     */
    public SerialPortWrapper(SerialPort port)
    {
        super(port);
    }
}
