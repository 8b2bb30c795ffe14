package velsato.ide;

import gnu.io.SerialPort;

/**
 * Forwards the SerialConnection accessors to the gnu.io SerialPort calls of the same names: baud rate,
 * data bits, stop bits, parity, flow control and data-available notification.
 */
public final class RxtxSerialPortAdapter extends RxtxCommPortConnection implements SerialConnection {
			
	/**
     * Public Constructor
     * @param port Serial PortClass Object
     */
    public RxtxSerialPortAdapter(gnu.io.SerialPort port) {
		super(port);
    }
    
    /**
     * Sets baud rate, data bits, stop bits and parity of the serial port.
     */
	public final void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) throws DecodeException {
        // Any failure from the port becomes a DecodeException carrying only the original message.
        try {
			// delegate to the real serial port object
			((SerialPort) port).setSerialPortParams(baudRate, dataBits, stopBits, parity);
        } catch (Exception ex) {
            throw new DecodeException(ex.getMessage());
        }
    }

	/**
	 * @return the baud rate of the serial port
	 */
	public final int getBaudRate() {
		return ((SerialPort)port).getBaudRate();
	}

	/**
	 * @return the data bits of the serial port
	 */
	public final int getDataBits() {
		return ((SerialPort)port).getDataBits();
	}

	/**
	 * @return the stop bits of the serial port
	 */
	public final int getStopBits() {
		return ((SerialPort)port).getStopBits();
	}

	/**
	 * @return the parity of the serial port
	 */
	public final int getParity() {
		return ((SerialPort)port).getParity();
	}
	
    /**
     * Sets the flow control mode of the serial port.
     * @param index flow control mode
     */
    public final void setFlowControlMode(int index) throws DecodeException {
        // Same wrapping as setSerialPortParams: only the message of the port's exception is kept.
        try {
        	((SerialPort)port).setFlowControlMode(index);
        } catch (Exception ex) {
            throw new DecodeException(ex.getMessage());
        }
    }

    /**
     * Returns the flow control mode of the serial port.
     * @return current flow control mode
     */
    public final int getFlowControlMode() {
        return ((SerialPort)port).getFlowControlMode();
    }
    
	/**
	 * Enables or disables the notification on available data.
	 */
	public final void notifyOnDataAvailable(boolean flag) {
		((SerialPort)port).notifyOnDataAvailable(flag);
	}
}
