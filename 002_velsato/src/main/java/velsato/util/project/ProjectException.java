package velsato.util.project;

import velsato.util.exception.AbstractDetailedException;

/**
 * Raised while loading, renaming or updating projects. The message is meant for users, and the
 * detail message is carried into TYPE_ERROR project events.
 */
public class ProjectException extends AbstractDetailedException {


	/**
     * generated serial UID
     */
    private static final long serialVersionUID = 1L;

    /**
	 * Constructor for ProjectException.
	 */
	public ProjectException() {
		super();
	}

	/**
	 * Constructor for ProjectException.
	 * @param message
	 */
	public ProjectException(String message) {
		super(message);
	}

	/**
	 * Constructor for ProjectException.
	 * @param message
	 * @param detailedMessage
	 */
	public ProjectException(String message, String detailedMessage) {
		// detailedMessage becomes the event's detail message when this exception is turned into a
		// ProjectEvent.
		super(message, detailedMessage);
	}
	
	/**
	 * Constructor for ProjectException.
	 * @param message
	 * @param cause
	 */
	public ProjectException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructor for ProjectException.
	 * @param cause
	 */
	public ProjectException(Throwable cause) {
		super(cause);
	}

}
