package velsato.ide;

import java.util.Set;

/**
 * Provides keyed properties, the device and the registration of device views.
 */
public interface ProjectConfig
	extends
		IdeMarker {

	/**
	 * Both keyed accessors may throw DeviceException.
	 */
	public String getProperty(String key) throws DeviceException;

	public void setProperty(String key, String value) throws DeviceException;

	public Set getKeys();

	public Device getDevice();

	/**
	 * Registered device views are notified by the implementation.
	 */
	public void addListener(DeviceView view);

	public void removeListener(DeviceView view);

}
