package velsato.editor;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;

import java.io.IOException;

/**
 * Device channel on an FTDI device of the FTD2XX library; the library's exceptions are rethrown
 * as UsbDeviceException with the same message.
 */
public final class DeviceChannelImpl implements DeviceChannel {

	private Device device;

	public DeviceChannelImpl(Device device) {
		this.device = device;
	}

	public final UsbDeviceDescriptor getDescriptor() throws UsbDeviceException {
		try {
			return new DeviceDescriptorAdapter(device.getDeviceDescriptor());
		} catch (FTD2xxException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}

	public final void open() throws UsbDeviceException {
		try {
			device.open();
		} catch (FTD2xxException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}

	public final SerialPortControl getSerialPort() {
		return new FtdiSerialPort(device.getPort());
	}

	public final void close() throws UsbDeviceException {
		try {
			device.close();
		} catch (FTD2xxException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}

	public final boolean isOpen() {
		return device.isOpen();
	}

	/**
	 * Reads the next received byte, or returns -1 when none is waiting.
	 */
	public final int read() throws UsbDeviceException {
		try {
			return device.getInputStream().available() > 0 ? device.getInputStream().read() : -1;
		} catch (IOException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}

	public final void write(byte[] data) throws UsbDeviceException {
		try {
			device.getOutputStream().write(data);
		} catch (IOException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}

	public final void writeByte(int value) throws UsbDeviceException {
		try {
			device.getOutputStream().write(value);
		} catch (IOException e) {
			throw new UsbDeviceException(e.getMessage());
		}
	}
}
