package velsato.tools.PictureEdit;

/**
 * Extension of RuntimeException that carries position information.
 * The position is appended to the exception message.
 */
public final class PositionedException extends RuntimeException {
	private String message;
	
	public PositionedException(String message, int line, int position) {
	       // The message ends in " in " and waits for appendContext. Example: "bad value @[3,17]
	       // in " followed by "width".
	       this.message = message + " @[" + line + "," + position +"] in ";
	}

	/**
	 * Appends information about the surrounding context to the message.
	 * 
	 * @param part String that gives details about context that raised the
	 * exception.
	 */
	public final void appendContext(String part) {
		message = message + part;
	}

	/**
	 * Throwable.toString and getLocalizedMessage go through getMessage, so they show the built
	 * message.
	 */
	public final String getMessage() {
		return message;
	}
	

}
