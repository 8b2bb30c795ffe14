/*
 * Adapts a USB serial device to the RS232Port interface, so callers use the same connect, read,
 * write and disconnect calls as for native ports. The static converters turn RS232Port integer
 * codes into the device library's enums for the settings writer. Device failures become
 * CommException in connect, read and write, but disconnect swallows them. Open state is not stored
 * here; it is read from the device on each call.
 */
package velsato.ise.framework.comm.rs232;

import velsato.editor.SerialDataBits;
import velsato.editor.SerialFlowControl;
import velsato.editor.SerialSettingsWriter;
import velsato.editor.UsbDeviceException;
import velsato.editor.SerialParity;
import velsato.editor.UsbDevice;
import velsato.editor.SerialStopBits;
import velsato.ise.framework.comm.CommException;

public class RS232PortOverUSB extends RS232Port {

	private UsbDevice usbDevice;
	private String portName;

	public RS232PortOverUSB(UsbDevice usbDevice, String portName) {
		super();
		this.usbDevice = usbDevice;
		this.portName = portName;
	}

	@Override
	public void connect(int baudrate, int databits, int stopbits, int parity,
			int flowControl, int flags) throws CommException {
		try {
			// Start comes first, and if it throws, no settings are written. Any device failure in
			// this block is rethrown as a CommException whose message is "error" directly followed
			// by the device's message.
			usbDevice.start();
			SerialSettingsWriter settingsWriter = usbDevice.createSettingsWriter();
			settingsWriter.setBaudRate(baudrate);
			settingsWriter.setDataCharacteristics(toDataBits(databits),
					toStopBits(stopbits), toParity(parity));
			settingsWriter.setFlowControl(toFlowControl(flowControl));
		} catch (UsbDeviceException e) {
			throw new CommException("error" + e.getMessage());
		}
	}

	private static SerialDataBits toDataBits(int velsatoDataBits) {
		switch (velsatoDataBits) {
		case RS232Port.DATABITS_5:
			return SerialDataBits.DATA_BITS_5;
		case RS232Port.DATABITS_7:
			return SerialDataBits.DATA_BITS_7;
		case RS232Port.DATABITS_6:
			return SerialDataBits.DATA_BITS_6;
		// Any unrecognized code, for example 9, falls through to eight data bits. Stop bits and
		// parity likewise fall back to one stop bit and NONE.
		case RS232Port.DATABITS_8:
		default:
			return SerialDataBits.DATA_BITS_8;
		}
	}

	private static SerialStopBits toStopBits(int velsatoStopBits) {
		switch (velsatoStopBits) {
		case RS232Port.STOPBITS_2:
			return SerialStopBits.STOP_BITS_2;
		case RS232Port.STOPBITS_1_5:
			return SerialStopBits.STOP_BITS_1_5;
		case RS232Port.STOPBITS_1:
		default:
			return SerialStopBits.STOP_BITS_1;
		}
	}

	private static SerialParity toParity(int velsatoParity) {
		switch (velsatoParity) {
		case RS232Port.PARITY_ODD:
			return SerialParity.ODD;
		case RS232Port.PARITY_EVEN:
			return SerialParity.EVEN;
		case RS232Port.PARITY_MARK:
			return SerialParity.MARK;
		case RS232Port.PARITY_SPACE:
			return SerialParity.SPACE;
		case RS232Port.PARITY_NONE:
		default:
			return SerialParity.NONE;
		}
	}

	/**
	 * Any value carrying XONXOFF_IN, such as XONXOFF_IN | XONXOFF_OUT (4 | 8 = 12), maps to
	 * XON_XOFF. Otherwise only exact single codes match, and an _OUT flag alone maps to NONE.
	 */
	private static SerialFlowControl toFlowControl(int velsatoFlowControl) {
		if ((velsatoFlowControl & RS232Port.FLOWCONTROL_XONXOFF_IN) != 0) {
			return SerialFlowControl.XON_XOFF;
		}
		switch (velsatoFlowControl) {
		case RS232Port.FLOWCONTROL_RTSCTS_IN:
			return SerialFlowControl.RTS_CTS;
		case RS232Port.FLOWCONTROL_XONXOFF_IN:
			return SerialFlowControl.XON_XOFF;
		case RS232Port.FLOWCONTROL_NONE:
		default:
			return SerialFlowControl.NONE;
		}
	}

	@Override
	public void disconnect() {
		try {
			// Stop failures are discarded, so disconnect never reports an error to the caller.
			usbDevice.stop();
		} catch (UsbDeviceException e) {
		}
	}

	@Override
	public String getName() {
		return portName;
	}

	@Override
	public boolean isAvailable() {
		// An open device returns true before the probe runs, so the probe's stop never shuts down
		// a connection that is in use.
		if (isOpen()) {
			return true;
		}
		// probe the device by starting and stopping it
		try {
			usbDevice.start();
			usbDevice.stop();
			return true;
		} catch (UsbDeviceException e) {
			return false;
		}
	}

	@Override
	public boolean isOpen() {
		// The state comes straight from the device, so it reflects the starts and stops made by
		// connect, disconnect and the probe in isAvailable.
		return usbDevice.isReady();
	}

	@Override
	public int read() throws CommException {
		try {
			// The device's return value is passed through unchanged; only its exception is
			// translated.
			return usbDevice.read();
		} catch (UsbDeviceException e) {
			throw new CommException(e.getMessage());
		}
	}

	@Override
	public void write(byte[] b) throws CommException {
		try {
			usbDevice.write(b);
		} catch (UsbDeviceException e) {
			throw new CommException(e.getMessage());
		}
	}

	@Override
	public void write(int b) throws CommException {
		try {
			usbDevice.writeByte(b);
		} catch (UsbDeviceException e) {
			throw new CommException(e.getMessage());
		}
	}

}
