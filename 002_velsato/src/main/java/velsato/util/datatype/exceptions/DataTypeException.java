package velsato.util.datatype.exceptions;

/**
 * The common superclass for exceptions in the DataType framework.
 */
public class DataTypeException extends Exception {
	/**
	 * This exception is checked. Catching it also catches every other exception of the data type
	 * framework.
	 */
	private static final long serialVersionUID = 1L;

	public DataTypeException() {
		super();
	}

	public DataTypeException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

	public DataTypeException(String arg0) {
		super(arg0);
	}

	public DataTypeException(Throwable arg0) {
		super(arg0);
	}
}
