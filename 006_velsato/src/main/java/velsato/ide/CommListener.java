package velsato.ide;

/**
 * Told what happens on a terminal connection (DeviceSurface): opened, closed, a byte received,
 * an error.
 */
public interface CommListener {

	void onOpen();

	void onClose();

	/**
	 * A byte (0..255) was received from the device.
	 */
	void onByte(int data);

	void onError(String message);
}
