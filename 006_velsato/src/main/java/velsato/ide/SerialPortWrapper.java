/*
 * Exposes a javax.comm serial port through the SerialConnection methods by casting the port field
 * kept by the parent class back to SerialPort and delegating every call to it. The two setters
 * turn any failure of the underlying call into a DecodeException.
 */
package velsato.ide;

import javax.comm.SerialPort;

/**
 * an easy way to handle serial port functionality
 *
 */
public final class SerialPortWrapper extends CommPortConnection implements SerialConnection
{
    // // // // // // // // // Method(s) from/implementing parent(s) // // // // // // //

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity) throws DecodeException
    {
        try
        {
            ((SerialPort)port).setSerialPortParams(baudrate, dataBits, stopBits, parity);
        }
        catch (Exception e)
        {
            // Only the text of the failure survives here; its exception type and stack trace are
            // not chained into the DecodeException.
            throw new DecodeException(e.getMessage());
        }

    }

    public int getBaudRate()
    {
        return ((SerialPort)port).getBaudRate();
    }

    public int getDataBits()
    {
        return ((SerialPort)port).getDataBits();
    }

    public int getStopBits()
    {
        return ((SerialPort)port).getStopBits();
    }

    public int getParity()
    {
        return ((SerialPort)port).getParity();
    }

    public void setFlowControlMode(int mode) throws DecodeException
    {
        try
        {
            ((SerialPort)port).setFlowControlMode(mode);
        }
        catch (Exception e)
        {
            // As in setSerialPortParams, only the message of the failure is kept.
            throw new DecodeException(e.getMessage());
        }

    }

    public int getFlowControlMode()
    {
        return ((SerialPort)port).getFlowControlMode();
    }

    public void notifyOnDataAvailable(boolean enable)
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
        // The casts in the methods above depend on the port handed to the parent here, which the
        // parameter type ensures is a SerialPort.
        super(port);
    }
}
