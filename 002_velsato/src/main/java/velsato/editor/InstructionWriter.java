package velsato.editor;

/**
 * Passes each call straight to the listener's method of the same name. Exceptions propagate
 * unchanged.
 */
public final class InstructionWriter {
	
    private SerialPortControl writer;

    public InstructionWriter(SerialPortControl writer) {
	this.writer = writer;
    }

    public final void setBaudRate(long baudRate) throws UsbDeviceException {
	this.writer.setBaudRate(baudRate);
    }

    public final void setDataCharacteristics(SerialDataBits dataBits, SerialStopBits stopBits,
				       SerialParity parity) throws UsbDeviceException {
	this.writer.setDataCharacteristics(dataBits, stopBits, parity);
    }

    public final void setFlowControl(SerialFlowControl flowControl)
	    throws UsbDeviceException {
	this.writer.setFlowControl(flowControl);
    }

}
