package velsato.tools.MelodyEdit;

import velsato.editor.DeviceException;

/**
 * A device as a DeviceEntry shows it; reading a detail may fail with a DeviceException.
 */
public interface Device {

	String getVendor() throws DeviceException;

	String getName() throws DeviceException;

	String getVersion() throws DeviceException;

	String getVariant() throws DeviceException;

	String getDescription() throws DeviceException;
}
