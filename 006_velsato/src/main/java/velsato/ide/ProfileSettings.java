/*
 * Exposes the properties of a device's profile through ProjectConfig, reading keys and values from
 * that profile.
 */
package velsato.ide;

import java.util.Set;

import velsato.util.profile.Profile;

public final class ProfileSettings implements ProjectConfig
{
	private Profile profile;
	private Device owner;
	
	public ProfileSettings(Device owner) {
		this.owner = owner;
		// The profile is fetched once here for getProperty, while getKeys asks the owner again on
		// every call.
		this.profile = owner.getProfile();
	}
	
	public final void addListener(DeviceView l) {}
	public final void removeListener(DeviceView l) {}
	
	public final Device getDevice() {
		return owner;
	}
	
	public final Set getKeys()
	{
		return owner.getProfile().getPropertyMap().keySet();
	}
	
	public final String getProperty(String key) throws DeviceException
	{
		return profile.getPropertyEntryAsString(key);
	}
	
	public final void setProperty(String key, String value) throws DeviceException
	{
		
	}
}
