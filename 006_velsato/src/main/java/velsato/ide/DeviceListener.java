package velsato.ide;

/**
 * This interface should be implemented by classes, that handle device discovery.
 */

public interface DeviceListener 
{	
	/**
	 * This method will be called whenever a device is found.
	 * 
	 * @param device found device
	 */

	void deviceFound(NavigableItem device);
}
