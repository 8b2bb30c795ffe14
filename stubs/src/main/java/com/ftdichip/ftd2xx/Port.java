/*
 * Stand-in for the FTDI D2XX Java API (package com.ftdichip.ftd2xx), which no registry serves.
 * The "devices" are the host's serial ports named in the system property ftd2xx.ports (see
 * Service), opened through gnu.io (com.neuronrobotics:nrjavaserial). Only the members the project calls are here.
 */
package com.ftdichip.ftd2xx;

import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

/**
 * Line settings of a device; they are kept while the device is closed and applied when it opens.
 */
public class Port {

	private final Device device;
	private int baudRate = 9600;
	private DataBits dataBits = DataBits.DATA_BITS_8;
	private StopBits stopBits = StopBits.STOP_BITS_1;
	private Parity parity = Parity.NONE;
	private FlowControl flowControl = FlowControl.NONE;

	Port(Device device) {
		this.device = device;
	}

	public void setBaudRate(long baudRate) throws FTD2xxException {
		this.baudRate = (int) baudRate;
		applyIfOpen();
	}

	public void setDataCharacteristics(DataBits dataBits, StopBits stopBits, Parity parity) throws FTD2xxException {
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
		applyIfOpen();
	}

	public void setFlowControl(FlowControl flowControl) throws FTD2xxException {
		this.flowControl = flowControl;
		applyIfOpen();
	}

	private void applyIfOpen() throws FTD2xxException {
		if (device.isOpen()) {
			apply();
		}
	}

	void apply() throws FTD2xxException {
		int bits = SerialPort.DATABITS_8;
		switch (dataBits) {
			case DATA_BITS_5: bits = SerialPort.DATABITS_5; break;
			case DATA_BITS_6: bits = SerialPort.DATABITS_6; break;
			case DATA_BITS_7: bits = SerialPort.DATABITS_7; break;
			default: break;
		}
		int stop = SerialPort.STOPBITS_1;
		switch (stopBits) {
			case STOP_BITS_1_5: stop = SerialPort.STOPBITS_1_5; break;
			case STOP_BITS_2: stop = SerialPort.STOPBITS_2; break;
			default: break;
		}
		int par = SerialPort.PARITY_NONE;
		switch (parity) {
			case ODD: par = SerialPort.PARITY_ODD; break;
			case EVEN: par = SerialPort.PARITY_EVEN; break;
			case MARK: par = SerialPort.PARITY_MARK; break;
			case SPACE: par = SerialPort.PARITY_SPACE; break;
			default: break;
		}
		int flow = SerialPort.FLOWCONTROL_NONE;
		if (flowControl == FlowControl.RTS_CTS) {
			flow = SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT;
		} else if (flowControl == FlowControl.XON_XOFF) {
			flow = SerialPort.FLOWCONTROL_XONXOFF_IN | SerialPort.FLOWCONTROL_XONXOFF_OUT;
		}
		try {
			SerialPort serialPort = device.serialPort();
			serialPort.setSerialPortParams(baudRate, bits, stop, par);
			serialPort.setFlowControlMode(flow);
		} catch (UnsupportedCommOperationException e) {
			throw new FTD2xxException(e.getMessage());
		}
	}
}
