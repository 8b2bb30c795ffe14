/*
 * Checked exception that carries only a message string.
 */
package velsato.ide;

public final class UsbException extends Exception {
	private static final long serialVersionUID = 1L;

	public UsbException(String message) {
		super(message);
	}
}
