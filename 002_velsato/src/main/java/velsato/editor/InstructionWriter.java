package velsato.editor;

/**
 * Passes each call straight to the listener: writeLong to onDelay, writeInstruction to onRequest,
 * writeAttribute to onResponse. Exceptions propagate unchanged.
 */
public final class InstructionWriter {
	
    private EventListener writer;

    public InstructionWriter(EventListener writer) {
	this.writer = writer;
    }

    public final void writeLong(long l) throws UsbDeviceException {
	this.writer.onDelay(l);
    }

    public final void writeInstruction(DataBits2 timeAttribute, StopBits2 data,
				       Parity2 response) throws UsbDeviceException {
	this.writer.onRequest(timeAttribute, data, response);
    }

    public final void writeAttribute(FlowControl2 timeAttribute)
	    throws UsbDeviceException {
	this.writer.onResponse(timeAttribute);
    }

}
