/*
 * Builds a settings callback for a target device, chosen by its type, from the device's own named
 * property group.
 */
package velsato.ide;

import velsato.util.properties.IProperties;

public final class PortSettingsFactory {

	
	public static Callback create(TargetDevice device, IProperties projectProperties) throws SettingsException {
		
		Callback gui = null;
		
		IProperties properties = projectProperties.getProperties(device.getName());
		
		// Checked first, so a device that is also an EthernetPort gets serial settings.
		if (device instanceof  StreamConnection) {
			gui = new SerialPortSettings(properties);
		}
		else if (device instanceof EthernetPort) {
			gui = new ConnectionSettings(properties); 
		}
		else {
			throw new SettingsException();
		}
		return gui;
	}
}
