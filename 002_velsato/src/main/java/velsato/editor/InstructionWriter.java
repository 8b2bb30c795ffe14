package velsato.editor;

/**
 * Passes each call straight to the listener: writeLong to setBaudRate, writeInstruction to setDataCharacteristics,
 * writeAttribute to setFlowControl. Exceptions propagate unchanged.
 */
public final class InstructionWriter {
	
    private EventListener writer;

    public InstructionWriter(EventListener writer) {
	this.writer = writer;
    }

    public final void writeLong(long l) throws UsbDeviceException {
	this.writer.setBaudRate(l);
    }

    public final void writeInstruction(DataBits2 timeAttribute, StopBits2 data,
				       Parity2 response) throws UsbDeviceException {
	this.writer.setDataCharacteristics(timeAttribute, data, response);
    }

    public final void writeAttribute(FlowControl2 timeAttribute)
	    throws UsbDeviceException {
	this.writer.setFlowControl(timeAttribute);
    }

}
