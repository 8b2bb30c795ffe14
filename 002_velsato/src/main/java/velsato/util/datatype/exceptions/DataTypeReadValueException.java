/*
 * Signals that a value could not be read; handlers catching DataTypeException catch it too.
 */
package velsato.util.datatype.exceptions;

/**
 * Exception raised when a value could not be read.
 */
public class DataTypeReadValueException extends DataTypeException {
	private static final long serialVersionUID = -6232924341837035083L;

	public DataTypeReadValueException() {
		super();
	}

	public DataTypeReadValueException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataTypeReadValueException(String message) {
		super(message);
	}

	public DataTypeReadValueException(Throwable cause) {
		super(cause);
	}
}
