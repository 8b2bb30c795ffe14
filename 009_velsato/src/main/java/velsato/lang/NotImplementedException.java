package velsato.lang;

/**
 * Signals that the called method is not implemented or its invocation is not
 * supported within the current runtime configuration.
 */
public class NotImplementedException extends Exception {
	private static final long serialVersionUID = 1L;
}
