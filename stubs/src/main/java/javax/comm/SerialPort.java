/*
 * Stand-in for the Java Communications API (package javax.comm), which no registry serves. It hands
 * every call on to gnu.io (com.neuronrobotics:nrjavaserial), the same API under another package name. Only the
 * members the project calls are here.
 */
package javax.comm;

/**
 * An open serial port; the setting codes are those of gnu.io.SerialPort.
 */
public class SerialPort extends CommPort {

	SerialPort(gnu.io.SerialPort port) {
		super(port);
	}

	private gnu.io.SerialPort serialPort() {
		return (gnu.io.SerialPort) port;
	}

	public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
			throws gnu.io.UnsupportedCommOperationException {
		serialPort().setSerialPortParams(baudrate, dataBits, stopBits, parity);
	}

	public int getBaudRate() {
		return serialPort().getBaudRate();
	}

	public int getDataBits() {
		return serialPort().getDataBits();
	}

	public int getStopBits() {
		return serialPort().getStopBits();
	}

	public int getParity() {
		return serialPort().getParity();
	}

	public void setFlowControlMode(int mode) throws gnu.io.UnsupportedCommOperationException {
		serialPort().setFlowControlMode(mode);
	}

	public int getFlowControlMode() {
		return serialPort().getFlowControlMode();
	}

	public void notifyOnDataAvailable(boolean enable) {
		serialPort().notifyOnDataAvailable(enable);
	}
}
