package velsato.ide;

/**
 * Signals an error during processing.
 */
public final class ProcessingException extends Exception {
	/**
	 * The version of the class for serialization.
	 */
	 private static final long serialVersionUID = 1L;
}
