package velsato.tools.PictureEdit;

import velsato.util.exception.AbstractDetailedException;

/**
 * Failure exception with an optional message or cause.
 */
public final class EditFailure extends AbstractDetailedException {
    
	private static final long serialVersionUID = 1L;
	
    /**
     * Default constructor without parameters.
     */
	public EditFailure() {
		super();
	}

    /**
     * Constructor that takes a string parameter as a failure message.
     * @param message failure message
     */
	public EditFailure(String message) {
		super(message);
	}

    /**
     * Constructor that takes a cause of the failure.
     * @param cause occured failure
     */
	public EditFailure(Throwable cause) {
		// Unlike ChainedException, the cause goes to the superclass constructor rather than a
		// separate field.
		super(cause);
	}
}
