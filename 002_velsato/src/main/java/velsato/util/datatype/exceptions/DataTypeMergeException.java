package velsato.util.datatype.exceptions;

/**
 * Exception thrown when two data types could not be merged.
 */
public class DataTypeMergeException extends DataTypeException {
	/**
	 * Changing this value makes previously serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = -6232924341837035083L;

	public DataTypeMergeException() {
		super();
	}

	public DataTypeMergeException(String message, Throwable cause) {
		super(message, cause);
	}

	public DataTypeMergeException(String message) {
		super(message);
	}

	public DataTypeMergeException(Throwable cause) {
		super(cause);
	}
}
