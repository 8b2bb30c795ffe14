package velsato.editor;

/**
 * Passes each call straight to the serial port's method of the same name. Exceptions propagate
 * unchanged.
 */
public final class SerialSettingsWriter {
	
    private SerialPortControl serialPort;

    public SerialSettingsWriter(SerialPortControl serialPort) {
	this.serialPort = serialPort;
    }

    public final void setBaudRate(long baudRate) throws UsbDeviceException {
	this.serialPort.setBaudRate(baudRate);
    }

    public final void setDataCharacteristics(SerialDataBits dataBits, SerialStopBits stopBits,
				       SerialParity parity) throws UsbDeviceException {
	this.serialPort.setDataCharacteristics(dataBits, stopBits, parity);
    }

    public final void setFlowControl(SerialFlowControl flowControl)
	    throws UsbDeviceException {
	this.serialPort.setFlowControl(flowControl);
    }

}
