package velsato.editor;

/** Exception carrying a message.
 */
public final class UsbDeviceException extends Exception {
	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** make a new one
	 *  @param message message
	 */
	public UsbDeviceException(String message) {
		// The message is passed to Exception and returned by getMessage().
		super(message);
	}
}
