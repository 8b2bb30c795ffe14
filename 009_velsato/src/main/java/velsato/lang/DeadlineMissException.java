package velsato.lang;

/**
 * Signals that a real-time deadline can't be met.
 */
public class DeadlineMissException extends Exception {
	private static final long serialVersionUID = 1L;
}
