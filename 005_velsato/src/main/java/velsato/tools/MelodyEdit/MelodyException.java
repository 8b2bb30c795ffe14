package velsato.tools.MelodyEdit;

/**
 * An exception indicating a general error when working
 * with a melody. 
 * <p>
 * The reason for the occured error is indicated within the message
 * String.
 * <p>
 * Messages are expected to already be internationalized.
 * 
 */
public class MelodyException extends Exception {
	
	/**
	 * Serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new instance for this exception.
	 * <p>
	 * Messages are expected to already be internationalized.
	 * 
	 * @param message The error message for this exception <code>null</code>
	 * 				  is a valid value for this parameter. The error
	 * 				  message will not be changed at a later time.
	 */
	public MelodyException(String message) {
		// The message is used exactly as given, with no lookup or translation. Callers pass text
		// already fetched from the resources.
		super(message);
	}

	/**
	 * Creates a new instance for this exception.
	 */
	public MelodyException() {
	}
}
