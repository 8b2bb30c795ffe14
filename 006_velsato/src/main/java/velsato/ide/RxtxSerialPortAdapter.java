package velsato.ide;

import gnu.io.SerialPort;

/**
 * Maps the WindowGeometry accessors onto serial settings: getLength is the baud rate, getStart the
 * data bits, getEnd the stop bits and getCapacity the parity.
 */
public final class RxtxSerialPortAdapter extends RxtxCommPortConnection implements WindowGeometry {
			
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
	public final void setBounds(int baudRate, int dataBits, int stopBits, int parity) throws DecodeException {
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
	public final int getLength() {
		return ((SerialPort)port).getBaudRate();
	}

	/**
	 * @return the data bits of the serial port
	 */
	public final int getStart() {
		return ((SerialPort)port).getDataBits();
	}

	/**
	 * @return the stop bits of the serial port
	 */
	public final int getEnd() {
		return ((SerialPort)port).getStopBits();
	}

	/**
	 * @return the parity of the serial port
	 */
	public final int getCapacity() {
		return ((SerialPort)port).getParity();
	}
	
    /**
     * Sets the flow control mode of the serial port.
     * @param index flow control mode
     */
    public final void setIndex(int index) throws DecodeException {
        // Same wrapping as setBounds: only the message of the port's exception is kept.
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
    public final int getIndex() {
        return ((SerialPort)port).getFlowControlMode();
    }
    
	/**
	 * Enables or disables the notification on available data.
	 */
	public final void setEnabled(boolean flag) {
		((SerialPort)port).notifyOnDataAvailable(flag);
	}
}
