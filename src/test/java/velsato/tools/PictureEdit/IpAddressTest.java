package velsato.tools.PictureEdit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IpAddressTest
{
	@Test
	public void dashSeparatedAddressIsRead() throws ParseFailureException
	{
		assertEquals("192.168.0.200", new IpAddress("192-168-0-200").toString());
	}
}
