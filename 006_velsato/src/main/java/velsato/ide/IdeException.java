package velsato.ide;

import velsato.util.exception.AbstractDetailedException;

/**
 * This is a subclass of {@link Exception} for the IDE.
 */
public class IdeException extends AbstractDetailedException {

	/**
	 * Instantiates a new IDE exception.
	 */
	public IdeException() {}

	/**
	 * Instantiates a new IDE exception with message
	 *
	 * @param message the error message as a <code>String</code>
	 */
	public IdeException(String message) {
		super(message);
	}

	/**
	 * This constructor takes a causing exception.
	 *
	 * @param cause the causing exception.
	 */
	public IdeException(String message, Throwable cause) {
		super(message, cause);
	}

	public IdeException(Throwable cause) {
		// The cause is handed to the base class unchanged.
		super(cause);
	}
			
	/**
	 * A fixed serial version keeps serialized instances compatible while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = -8300966478080708231L;
}
