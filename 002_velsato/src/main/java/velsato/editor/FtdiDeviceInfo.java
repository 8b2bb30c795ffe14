package velsato.editor;

import jd2xx.JD2XX;

/**
 * Presents FTDI program data as a UsbDeviceDescriptor. Each getter returns the field of the same
 * name, except getProductDescription, which returns description.
 */
public final class FtdiDeviceInfo
implements UsbDeviceDescriptor
{	
	private JD2XX.ProgramData data;

	/**
	 * The data is kept, not copied, and read on every getter call. It must be non-null.
	 */
	public FtdiDeviceInfo(JD2XX.ProgramData data)
	{
		this.data = data;
	}	

	public final String getManufacturer()
	{
		return this.data.manufacturer;
	}

	public final String getManufacturerID()
	{
		return this.data.manufacturerID;
	}

	public final int getMaxPower()
	{
		return this.data.maxPower;
	}

	public final String getProductDescription()
	{
		return this.data.description;
	}

	public final int getProductID()
	{
		return this.data.productID;
	}

	public final String getSerialNumber()
	{
		return this.data.serialNumber;
	}

	public final long getSignature1()
	{
		return this.data.signature1;
	}

	public final long getSignature2()
	{
		return this.data.signature2;
	}

	public final int getVendorID()
	{
		return this.data.vendorID;
	}

	public final long getVersion()
	{
		return this.data.version;
	}

}
