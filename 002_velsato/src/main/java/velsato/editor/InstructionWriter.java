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

    public final void setDataCharacteristics(DataBits2 dataBits, StopBits2 stopBits,
				       Parity2 parity) throws UsbDeviceException {
	this.writer.setDataCharacteristics(dataBits, stopBits, parity);
    }

    public final void setFlowControl(FlowControl2 flowControl)
	    throws UsbDeviceException {
	this.writer.setFlowControl(flowControl);
    }

}
