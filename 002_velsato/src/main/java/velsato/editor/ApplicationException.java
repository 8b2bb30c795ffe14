package velsato.editor;

/**
 * An exception thrown if during execution of a DS-II Application 
 * a critical exception occurs. 
 * 
 */
final public class ApplicationException extends FormatException {

	/**
	 * A fixed serialVersionUID keeps serialized instances compatible as long as it is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public ApplicationException() {
			super();
	}

	public ApplicationException(String message) {
		super(message);
  }

}
