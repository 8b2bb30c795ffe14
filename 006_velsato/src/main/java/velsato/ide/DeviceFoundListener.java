package velsato.ide;

/**
 * Interface for listeners that care to be notified of a detected device.
 *
 */
public interface DeviceFoundListener {
	/**
	 * Called when the ItemRegistry has detected a device.
	 * @param config config information of the found device, to allow the creation of a Device Object
	 */
	void onDeviceFound(DeviceRequest config);
}
