/*
 * Checked exception for font files that cannot be read, carrying a message.
 */
package velsato.ise.framework.font;

public class UnsupportedFormatException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public UnsupportedFormatException(final String message) {
		super(message);
	}
}
