package velsato.tools.FontEdit;

/**
 * Adds no state; it only passes a message to TypeException.
 */
public final class ValidationException extends TypeException {

	private static final long serialVersionUID = -6232924341837035083L;

	public ValidationException() {
		super();
	}
	
	public ValidationException(final String message) {
		super(message);
	}
	
}
