/*
 * Wraps one port of the editor's RS232 driver behind a small connect, read, write and disconnect
 * interface, and defines the integer codes this package uses for serial settings. Each call
 * delegates to the wrapped port and turns a FormatException into a CommException that carries only
 * the message. The no-argument constructor leaves the wrapped port null, so its methods are usable
 * only from a subclass that overrides them, as RS232PortOverUSB does.
 */
package velsato.ise.framework.comm.rs232;

import velsato.editor.FormatException;
import velsato.ise.framework.comm.CommException;

public class RS232Port {
	public static final int DATABITS_5 = 5;
	public static final int DATABITS_6 = 6;
	public static final int DATABITS_7 = 7;
	public static final int DATABITS_8 = 8;
	public static final int PARITY_NONE = 0;
	public static final int PARITY_ODD = 1;
	public static final int PARITY_EVEN = 2;
	public static final int PARITY_MARK = 3;
	public static final int PARITY_SPACE = 4;
	public static final int STOPBITS_1 = 1;
	public static final int STOPBITS_2 = 2;
	/**
	 * One and a half stop bits is coded as 3, not by its value.
	 */
	public static final int STOPBITS_1_5 = 3;
	public static final int FLOWCONTROL_NONE = 0;
	/**
	 * Flow-control codes are distinct bits, so in and out directions can be combined with |.
	 */
	public static final int FLOWCONTROL_RTSCTS_IN = 1;
	public static final int FLOWCONTROL_RTSCTS_OUT = 2;
	public static final int FLOWCONTROL_XONXOFF_IN = 4;
	public static final int FLOWCONTROL_XONXOFF_OUT = 8;

	private velsato.editor.RS232Port port;

	public RS232Port() {
	}

	public RS232Port(velsato.editor.RS232Port p) {
		port = p;
	}

	public void connect(int baudrate, int databits, int stopbits, int parity,
			int flowControl, int flags) throws CommException {
		try {
			port.configure(baudrate, databits, stopbits, parity, flowControl,
					flags);
		} catch (FormatException e) {
			throw new CommException(e.getMessage());
		}
	}

	public void disconnect() {
		port.release();
	}

	public String getName() {
		return port.portName;
	}

	public boolean isOpen() {
		return port.isOpen();
	}

	public boolean isAvailable() {
		return port.open();
	}

	public int read() throws CommException {
		try {
			return port.read();
		} catch (FormatException e) {
			throw new CommException(e.getMessage());
		}
	}

	public void write(byte[] b) throws CommException {
		try {
			port.write(b);
		} catch (FormatException e) {
			throw new CommException(e.getMessage());
		}
	}

	public void write(int b) throws CommException {
		try {
			port.write(b);
		} catch (FormatException e) {
			throw new CommException(e.getMessage());
		}
	}
}
