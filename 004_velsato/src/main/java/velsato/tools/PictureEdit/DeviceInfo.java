package velsato.tools.PictureEdit;

import velsato.editor.DeviceException;

/**
 * This class represents info on a device.
 */
public final class DeviceInfo
{
	/**
	 * Compares <code>obj</code> with this for equality.
	 * 
	 * @param obj -- other DeviceInfo to compare.
	 * 
	 * @return <code>true</code> if objects are equal.
	 */
	public final boolean equals(Object obj)
	{
		// Equality needs the same typeName and device class, plus equal name, description, icon
		// and title. A missing device equals only another missing one. A lookup failure counts as
		// unequal.
		boolean equal = false;
		
		if (obj instanceof DeviceInfo)
		{
			DeviceInfo info = (DeviceInfo)obj;
			Device dev1 = this.device;
			Device dev2 = info.device;
			equal = (typeName == null) ? info.typeName == null : typeName.equals(info.typeName);
			if (dev1 == null || dev2 == null)
				return equal && dev1 == dev2;
			try
			{
				equal = equal && dev1.getName().equals(dev2.getName());
				equal = equal && dev1.getDescription().equals(dev2.getDescription());
				equal = equal && dev1.getIcon().equals(dev2.getIcon());
				equal = equal && dev1.getTitle().equals(dev2.getTitle());
				equal = equal && device.getClass().equals(info.device.getClass());
			}
			catch (DeviceException e)
			{
				equal = false;
			}
		}
		
		return equal;
	}

	/**
	 * Returns hash code consistent with <code>equals</code>.
	 * 
	 * @return hash code of the type name.
	 */
	public final int hashCode()
	{
		return (typeName == null) ? 0 : typeName.hashCode();
	}

	/**
	 * Returned device description.
	 */
	public final String getDisplayName()
		throws DeviceException
	{
		// A missing device yields the localized "unsupported" text here, but empty strings from
		// getPathText and getDetails.
		if (device == null)
			return Messages.getString("unsupported.device");
		
		return device.getDescription();
	}

	/**
	 * Returned device icon.
	 */
	public final String getPathText()
		throws DeviceException
	{
		if (device == null)
			return "";
		
		return device.getIcon();
	}

	/**
	 * Returned device details.
	 */
	public final String getDetails()
		throws DeviceException
	{
		if (device == null)
			return "";
		
		return device.getHelp();
	}
	
	/**
	 * Returns string with name, description and icon of the device.
	 * 
	 * @return string with full description.
	 */
	public final String toString()
	{
		String str = "";
		try
		{
			if (device == null)
				str = Messages.getString("unsupported.device");
			else
				str = device.getName() + " [" + device.getDescription() + "|" + device.getIcon() + "]";
		}
		catch (DeviceException e)
		{
			// Lookup failures are only printed, and the result is then an empty string.
			e.printStackTrace();
		}
		
		return str;
	}
	
	private Device device;
	private String typeName;
}
