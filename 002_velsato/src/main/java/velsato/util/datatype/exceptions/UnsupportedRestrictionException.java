package velsato.util.datatype.exceptions;

/**
 * Exception thrown when a restriction is used with a data type that does not
 * support restrictions.
 */
public class UnsupportedRestrictionException extends DataTypeException {
	private static final long serialVersionUID = -6232924341837035083L;

	public UnsupportedRestrictionException() {
		super();
	}

	public UnsupportedRestrictionException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnsupportedRestrictionException(String message) {
		super(message);
	}

	/**
	 * Following Throwable, the message becomes the cause's toString, or null when the cause is
	 * null.
	 */
	public UnsupportedRestrictionException(Throwable cause) {
		super(cause);
	}
}
