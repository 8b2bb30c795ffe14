/*
 * Stand-in for the FTDI D2XX Java API (package com.ftdichip.ftd2xx), which no registry serves.
 * The "devices" are the host's serial ports named in the system property ftd2xx.ports (see
 * Service), opened through gnu.io (com.neuronrobotics:nrjavaserial). Only the members the project calls are here.
 */
package com.ftdichip.ftd2xx;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A listed serial port. open() takes it through gnu.io with the settings of its Port.
 */
public class Device {

	private final DeviceDescriptor descriptor;
	private final Port port = new Port(this);
	private SerialPort serialPort;

	Device(DeviceDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public DeviceDescriptor getDeviceDescriptor() throws FTD2xxException {
		return descriptor;
	}

	public Port getPort() {
		return port;
	}

	public synchronized void open() throws FTD2xxException {
		if (serialPort != null) {
			throw new FTD2xxException(descriptor.getSerialNumber() + " is already open");
		}
		try {
			serialPort = (SerialPort) CommPortIdentifier.getPortIdentifier(descriptor.getSerialNumber()).open(
					"ftd2xx", 2000);
		} catch (Exception | LinkageError e) {
			throw new FTD2xxException(descriptor.getSerialNumber() + ": " + e);
		}
		port.apply();
	}

	public synchronized void close() throws FTD2xxException {
		serialPort().close();
		serialPort = null;
	}

	public synchronized boolean isOpen() {
		return serialPort != null;
	}

	synchronized SerialPort serialPort() throws FTD2xxException {
		if (serialPort == null) {
			throw new FTD2xxException(descriptor.getSerialNumber() + " is not open");
		}
		return serialPort;
	}

	public InputStream getInputStream() {
		try {
			return serialPort().getInputStream();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Closing the returned stream only flushes it; the device stays open until close().
	 */
	public OutputStream getOutputStream() {
		try {
			return new FilterOutputStream(serialPort().getOutputStream()) {

				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}

				public void close() throws IOException {
					flush();
				}
			};
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
	}

	/**
	 * Read timeout in milliseconds.
	 */
	public void setTimeout(int timeout) throws FTD2xxException {
		try {
			serialPort().enableReceiveTimeout(timeout);
		} catch (gnu.io.UnsupportedCommOperationException e) {
			throw new FTD2xxException(e.getMessage());
		}
	}

	/**
	 * The latency timer is a setting of the USB chip; a serial port has none to set.
	 */
	public void setLatencyTimer(int timeout) throws FTD2xxException {
		serialPort();
	}

	public void setUSBParameters(int inTransferSize, int outTransferSize) throws FTD2xxException {
		serialPort().setInputBufferSize(inTransferSize);
		serialPort().setOutputBufferSize(outTransferSize);
	}

	/**
	 * A serial port only knows the normal (reset) mode; the bit bang modes need the USB chip.
	 */
	public void setBitBangMode(int mask, BitBangMode mode) throws FTD2xxException {
		serialPort();
		if (mode != BitBangMode.RESET) {
			throw new FTD2xxException(descriptor.getSerialNumber() + " is a serial port: no bit bang mode " + mode);
		}
	}
}
