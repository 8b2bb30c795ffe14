package velsato.tools.PictureEdit;

/**
 * Carries no state beyond the message handed to its parent.
 */
public final class DataException extends ConfigException2 {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for an exception carrying an explaining message.
	 * 
	 * @param msg
	 *            Message describing this exception.
	 */
	public DataException(String msg) {
		super(msg);
	}

	/**
	 * Constructor for an exception without any details.
	 */
	public DataException() {
		super();
	}
}
