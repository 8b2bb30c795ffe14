package velsato.tools.PictureEdit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceInfoTest
{
	@Test
	public void infosWithoutTypeOrDeviceAreEqual()
	{
		assertEquals(new DeviceInfo(), new DeviceInfo());
	}
}
