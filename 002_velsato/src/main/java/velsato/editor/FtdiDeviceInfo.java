/*
 * Presents a JD2XX program-data record through the DataRecord getters, each one returning a single
 * ProgramData field as it stands, so values are read at call time from the wrapped object.
 */
package velsato.editor;

import jd2xx.JD2XX;

public final class FtdiDeviceInfo
implements DataRecord
{	
	/**
	 * Kept by reference and never checked; a null passed to the constructor only fails once a
	 * getter dereferences it.
	 */
	private JD2XX.ProgramData data;

	public FtdiDeviceInfo(JD2XX.ProgramData data)
	{
		this.data = data;
	}	

	public final String getTitle()
	{
		return this.data.manufacturer;
	}

	public final String getUnit()
	{
		return this.data.manufacturerID;
	}

	public final int getPrecision()
	{
		return this.data.maxPower;
	}

	public final String getLabel()
	{
		return this.data.description;
	}

	public final int getWidth()
	{
		return this.data.productID;
	}

	public final String getDescription()
	{
		return this.data.serialNumber;
	}

	public final long getMinValue()
	{
		return this.data.signature1;
	}

	public final long getMaxValue()
	{
		return this.data.signature2;
	}

	public final int getFlags()
	{
		return this.data.vendorID;
	}

	public final long getStamp()
	{
		return this.data.version;
	}

}
