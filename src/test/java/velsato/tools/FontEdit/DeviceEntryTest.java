package velsato.tools.FontEdit;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceEntryTest {

	@Test
	public void entriesWithoutTypeOrDeviceAreEqual() {
		assertEquals(new DeviceEntry(), new DeviceEntry());
	}
}
