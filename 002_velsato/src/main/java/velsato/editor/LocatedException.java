package velsato.editor;

/**
 * An exception with line number and column location where error occurred.
 *
 */

public final class LocatedException extends RuntimeException {

	/**
	 * The cause of this exception.
	 */
	private Throwable cause;

	/**
	 * Returns the cause of this throwable or null if the cause is
	 * nonexistent or unknown.
	 *
	 * @return the cause or null.
	 */
	public final Throwable getCause() {
		// Returns the field set by the private constructor. Stack traces and chained handlers call
		// getCause(), so they see this value.
		return cause;
	}

	/**
	 * Returns a string containing the given message and the locator information.
	 *
	 * @param pMessage The message to display.
	 * @param pLineNumber The entity's line-number of the exception.
	 * @param pColumnNumber The entity's column-number of the exception.
	 *
	 * @return A string containing the given message and the locator information.
	 */
	private static String formatMessage(String pMessage, int pLineNumber, int pColumnNumber) {
		// Zero means unknown. Both zero gives the bare message, column zero gives "msg [line 12]",
		// and otherwise the result is "msg [12:5]".
		if (pLineNumber == 0 && pColumnNumber == 0) {
			return pMessage;
		} else if (pColumnNumber == 0) {
			return pMessage + " [line " + pLineNumber + "]";
		} else {
			return pMessage + " " + "[" + pLineNumber + ":" + pColumnNumber + "]";
		}
	}

	/**
	 * Private constructor used by all others.
	 */
	private LocatedException(String pMessage, int pLineNumber, int pColumnNumber, Throwable pCause) {
		// The location is baked into the message text, so getMessage() already includes it.
		super(formatMessage(pMessage, pLineNumber, pColumnNumber));
		cause = pCause;
	}

	/**
	 * Creates an exception with appended line and column information.
	 *
	 * @param pMessage The message to display.
	 * @param pLineNumber the line number.
	 * @param pColumnNumber the column number.
	 */
	public LocatedException(String pMessage, int pLineNumber, int pColumnNumber) {
		this(pMessage, pLineNumber, pColumnNumber, null);
	}

	/**
	 * Creates an exception with additional cause and appended line number.
	 *
	 * @param pMessage The message to display.
	 * @param pCause the cause of this exception.
	 * @param pSequence the sequence where the exception occured.
	 */
	public LocatedException(String pMessage, XmlElement pSequence, Throwable pCause) {
		// The element's flags field is used as the line number with column 0, so only the "[line
		// n]" form can appear.
		this(pMessage, pSequence.flags, 0, pCause);
	}

	/**
	 * Creates an exception with appended line number.
	 *
	 * @param pMessage The message to display.
	 * @param pSequence the sequence where the exception occured.
	 */
	public LocatedException(String pMessage, XmlElement pSequence) {
		this(pMessage, pSequence.flags, 0, null);
	}

	/**
	 * Creates an exception with additional cause.
	 *
	 * @param pMessage the message to display.
	 * @param pCause the cause of this exception.
	 */
	public LocatedException(String pMessage, Throwable pCause) {
		this(pMessage, 0, 0, pCause);
	}

	/**
	 * Creates the exception.
	 *
	 * @param pMessage The message to display.
	 */
	public LocatedException(String pMessage) {
		this(pMessage, 0, 0, null);
	}

	/**
	 * Creates the exception with empty information.
	 */
	public LocatedException() {
		this("", 0, 0, null);
	}
}
