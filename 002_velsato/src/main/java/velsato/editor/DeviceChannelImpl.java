/*
 * Wraps one FTDI Device and passes each DeviceChannel call straight to it: descriptor, open, close
 * and isOpen go to the device itself, while getAvailable, write and writeByte go through its input
 * and output streams. No state is kept besides the device reference.
 */
package velsato.editor;

import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.FTD2xxException;

import java.io.IOException;

/**
 * Device channel on an FTDI device of the FTD2XX library; the library's exceptions are rethrown
 * as MessageException2 with the same message.
 */
public final class DeviceChannelImpl implements DeviceChannel {

	/**
	 * Set once by the constructor; no method here reassigns it.
	 */
	private Device device;

	public DeviceChannelImpl(Device device) {
		this.device = device;
	}

	public final DataRecord getDescriptor() throws MessageException2 {
		try {
			// Each call wraps a freshly read descriptor in a new adapter; no descriptor is cached.
			return new DeviceDescriptorAdapter(device.getDeviceDescriptor());
		} catch (FTD2xxException e) {
			throw new MessageException2(e.getMessage());
		}
	}

	public final void open() throws MessageException2 {
		try {
			device.open();
		} catch (FTD2xxException e) {
			throw new MessageException2(e.getMessage());
		}
	}

	public final EventListener getStatus() {
		// Builds a new FtdiSerialPort around the device's port on every call.
		return new FtdiSerialPort(device.getPort());
	}

	public final void close() throws MessageException2 {
		try {
			device.close();
		} catch (FTD2xxException e) {
			throw new MessageException2(e.getMessage());
		}
	}

	public final boolean isOpen() {
		return device.isOpen();
	}

	/**
	 * Number of received bytes that can be read without blocking.
	 */
	public final int getAvailable() throws MessageException2 {
		try {
			// Stream IOExceptions become MessageException2 too, so callers handle a single
			// exception type.
			return device.getInputStream().available();
		} catch (IOException e) {
			throw new MessageException2(e.getMessage());
		}
	}

	public final void write(byte[] data) throws MessageException2 {
		try {
			device.getOutputStream().write(data);
		} catch (IOException e) {
			throw new MessageException2(e.getMessage());
		}
	}

	public final void writeByte(int value) throws MessageException2 {
		try {
			// Only the low eight bits of value are sent, as OutputStream.write(int) does.
			device.getOutputStream().write(value);
		} catch (IOException e) {
			throw new MessageException2(e.getMessage());
		}
	}
}
