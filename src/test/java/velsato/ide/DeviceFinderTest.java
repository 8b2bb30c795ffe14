package velsato.ide;

import static org.junit.Assert.assertTrue;

import velsato.util.profile.Profile;

import org.junit.Test;

/**
 * The devices that are made for a profile by its protocol.
 */
public class DeviceFinderTest {

	@Test
	public void aYogi2RomProfileGetsItsVirtualDevice() {
		Profile profile = new Profile() {
			@Override
			public String getProtocol() {
				return Yogi2RomTarget.getTargetName();
			}
		};
		assertTrue(DeviceFinder.createVirtualDevice(profile, null) instanceof Yogi2RomTarget);
	}
}
