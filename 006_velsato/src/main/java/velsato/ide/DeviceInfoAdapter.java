package velsato.ide;

import jd2xx.JD2XX;

/**
 * Each getter returns the matching ProgramData field.
 */
public final class DeviceInfoAdapter implements UsbDeviceInfo {
	private JD2XX.ProgramData data;

	public DeviceInfoAdapter(JD2XX.ProgramData data) {
		this.data = data;
	}

	public final String getManufacturer() {
		return data.manufacturer;
	}

	public final String getManufacturerID() {
		return data.manufacturerID;
	}

	public final int getMaxPower() {
		return data.maxPower;
	}

	public final String getProductDescription() {
		return data.description;
	}

	public final int getProductID() {
		return data.productID;
	}

	public final String getSerialNumber() {
		return data.serialNumber;
	}

	public final long getSignature1() {
		return data.signature1;
	}

	public final long getSignature2() {
		return data.signature2;
	}

	public final int getVendorID() {
		return data.vendorID;
	}

	public final long getVersion() {
		return data.version;
	}
}
