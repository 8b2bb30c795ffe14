/*
 * Stand-in for the FTDI D2XX Java API (package com.ftdichip.ftd2xx), which no registry serves.
 * The "devices" are the host's serial ports named in the system property ftd2xx.ports (see
 * Service), opened through gnu.io (com.neuronrobotics:nrjavaserial). Only the members the project calls are here.
 */
package com.ftdichip.ftd2xx;

/**
 * Identity of a listed device: the serial port name stands for description and serial number.
 */
public class DeviceDescriptor {

	private final String portName;
	private final int vendorID;
	private final int productID;

	DeviceDescriptor(String portName, int vendorID, int productID) {
		this.portName = portName;
		this.vendorID = vendorID;
		this.productID = productID;
	}

	public String getManufacturer() {
		return "FTDI";
	}

	public String getManufacturerID() {
		return "FT";
	}

	/** a serial port draws no bus power */
	public int getMaxPower() {
		return 0;
	}

	public String getProductDescription() {
		return portName;
	}

	public int getProductID() {
		return productID;
	}

	public String getSerialNumber() {
		return portName;
	}

	public int getSignature1() {
		return 0;
	}

	public int getSignature2() {
		return 0;
	}

	public int getVendorID() {
		return vendorID;
	}

	public int getVersion() {
		return 0;
	}
}
