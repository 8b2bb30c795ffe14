/*
 * Checked exception that the marshalling and unmarshalling wrappers throw in place of
 * JiBXException or IOException, keeping the original as cause.
 */
package velsato.util.xml;

public class XMLException extends Exception {

	private static final long serialVersionUID = -5708757119750807292L;

	public XMLException() {
		super();
	}

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}

	public XMLException(String message) {
		super(message);
	}

	/**
	 * Both wrappers use this form, so the message becomes the wrapped exception's toString().
	 */
	public XMLException(Throwable cause) {
		super(cause);
	}
}
