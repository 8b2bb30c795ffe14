/*
 * Stand-in for the JD2XX Java wrapper of the FTDI D2XX driver (package jd2xx), which no registry
 * serves. It works on the devices of the com.ftdichip.ftd2xx stand-in: the host's serial ports
 * named in the system property ftd2xx.ports, opened through gnu.io. Only the members the project
 * calls are here.
 */
package jd2xx;

import java.io.IOException;

import com.ftdichip.ftd2xx.BitBangMode;
import com.ftdichip.ftd2xx.DataBits;
import com.ftdichip.ftd2xx.Device;
import com.ftdichip.ftd2xx.DeviceDescriptor;
import com.ftdichip.ftd2xx.FlowControl;
import com.ftdichip.ftd2xx.Parity;
import com.ftdichip.ftd2xx.Service;
import com.ftdichip.ftd2xx.StopBits;

/**
 * One driver handle: list the devices, open one by its index, then set it up and read or write.
 * Numeric codes as in D2XX: stop bits 0 = 1, 1 = 1.5, 2 = 2; parity 0 none, 1 odd, 2 even, 3 mark,
 * 4 space; flow control 0x100 RTS/CTS, 0x400 XON/XOFF, else none; bit modes 0 to 6.
 */
public class JD2XX {

	/** The device data as stored in the EEPROM of the device. */
	public static class ProgramData {
		public String manufacturer;
		public String manufacturerID;
		public String description;
		public String serialNumber;
		public int maxPower;
		public int productID;
		public int vendorID;
		public int signature1;
		public int signature2;
		public int version;
	}

	private Device device;

	public JD2XX() {
	}

	/**
	 * Returns the description (port name) of each device; the flags are not looked at.
	 */
	public Object[] listDevices(int flags) throws IOException {
		Device[] devices = Service.listDevices();
		Object[] result = new Object[devices.length];
		for (int i = 0; i < devices.length; i++) {
			result[i] = devices[i].getDeviceDescriptor().getProductDescription();
		}
		return result;
	}

	public void open(int index) throws IOException {
		Device[] devices = Service.listDevices();
		if (index < 0 || index >= devices.length) {
			throw new IOException("no device " + index);
		}
		devices[index].open();
		device = devices[index];
	}

	public void close() throws IOException {
		device().close();
		device = null;
	}

	Device device() throws IOException {
		if (device == null) {
			throw new IOException("device not open");
		}
		return device;
	}

	public ProgramData eeRead() throws IOException {
		DeviceDescriptor descriptor = device().getDeviceDescriptor();
		ProgramData data = new ProgramData();
		data.manufacturer = descriptor.getManufacturer();
		data.manufacturerID = descriptor.getManufacturerID();
		data.description = descriptor.getProductDescription();
		data.serialNumber = descriptor.getSerialNumber();
		data.maxPower = descriptor.getMaxPower();
		data.productID = descriptor.getProductID();
		data.vendorID = descriptor.getVendorID();
		data.signature1 = descriptor.getSignature1();
		data.signature2 = descriptor.getSignature2();
		data.version = descriptor.getVersion();
		return data;
	}

	public void setBitMode(int mask, int mode) throws IOException {
		if (mode < 0 || mode >= BitBangMode.values().length) {
			throw new IOException("bad bit mode " + mode);
		}
		device().setBitBangMode(mask, BitBangMode.values()[mode]);
	}

	public void setBaudRate(int baudRate) throws IOException {
		device().getPort().setBaudRate(baudRate);
	}

	public void setDataCharacteristics(int bits, int stopBits, int parity) throws IOException {
		if (bits < 5 || bits > 8 || stopBits < 0 || stopBits > 2 || parity < 0 || parity > 4) {
			throw new IOException("bad data characteristics " + bits + "/" + stopBits + "/" + parity);
		}
		device().getPort().setDataCharacteristics(DataBits.values()[bits - 5], StopBits.values()[stopBits],
				Parity.values()[parity]);
	}

	public void setFlowControl(int mode, char xon, char xoff) throws IOException {
		FlowControl flowControl = FlowControl.NONE;
		if (mode == 0x0100) {
			flowControl = FlowControl.RTS_CTS;
		} else if (mode == 0x0400) {
			flowControl = FlowControl.XON_XOFF;
		}
		device().getPort().setFlowControl(flowControl);
	}

	/**
	 * Reads one byte (0 to 255), -1 at the end of the stream.
	 */
	public int read() throws IOException {
		return device().getInputStream().read();
	}

	public void write(byte[] bytes) throws IOException {
		device().getOutputStream().write(bytes);
	}

	public void write(int b) throws IOException {
		device().getOutputStream().write(b);
	}
}
