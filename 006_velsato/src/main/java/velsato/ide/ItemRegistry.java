package velsato.ide;

import java.util.List;

/**
 * The Class <code>ItemRegistry</code> gathers device connection information.
 */
public interface ItemRegistry {

	/**
	 * Adds a new device entry into the item registry.
	 * 
	 * @param connectionItem
	 */
	public void register(final TargetDevice connectionItem, final DeviceRequest portInfo);

	/**
	 * Returns list with collected target device information.
	 * 
	 * @return list.
	 */
	public List getRegistered();
	
	/**
	 * Adds a new device found listener instance.
	 * 
	 * @param listener
	 */
	public void add(DeviceFoundListener listener);
	
	/**
	 * Removes a device found listener instance.
	 * 
	 * @param listener
	 */
	public void remove(DeviceFoundListener listener);
}
