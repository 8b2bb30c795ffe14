package velsato.tools.MelodyEdit;

/**
 * Represents an error that occurred while validating.
 * 
 */
public final class ValidationException extends Exception {

	/**
	 * The default serial version UID
	 */
	private static final long serialVersionUID = 1L;

}
