/*
 * Presents a JD2XX.ProgramData record through the AppDescriptor getters, each reading one field of
 * the held record at call time, so later changes to that record show through.
 */
package velsato.ide;

import jd2xx.JD2XX;

public final class DeviceInfoAdapter implements AppDescriptor {
	private JD2XX.ProgramData data;

	public DeviceInfoAdapter(JD2XX.ProgramData data) {
		this.data = data;
	}

	/**
	 * The mapping is fixed field by field, for example getName returns manufacturer and getPath
	 * returns manufacturerID.
	 */
	public final String getName() {
		return data.manufacturer;
	}

	public final String getPath() {
		return data.manufacturerID;
	}

	public final int getVersion() {
		return data.maxPower;
	}

	public final String getVendor() {
		return data.description;
	}

	public final int getFlags() {
		return data.productID;
	}

	public final String getDescription() {
		return data.serialNumber;
	}

	public final long getLength() {
		return data.signature1;
	}

	public final long getOffset() {
		return data.signature2;
	}

	public final int getKind() {
		return data.vendorID;
	}

	public final long getChecksum() {
		return data.version;
	}
}
