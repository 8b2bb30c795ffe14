package velsato.util.datatype.exceptions;

/**
 * The {@link InvalidValueException} is thrown, when an invalid value should be
 * assigned to a value.
 */
public class InvalidValueException extends DataTypeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves both message and cause null, so handlers reading getMessage must allow for null.
	 */
	public InvalidValueException() {
		super();
	}

	public InvalidValueException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public InvalidValueException(String arg0) {
		super(arg0);
	}

	public InvalidValueException(Throwable arg0) {
		super(arg0);
	}

}
