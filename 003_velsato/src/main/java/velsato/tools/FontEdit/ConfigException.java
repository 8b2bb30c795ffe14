package velsato.tools.FontEdit;

/**
 * Exception to reject invalid configuration.
 */
public final class ConfigException extends FontEditException2 {
	private static final long serialVersionUID = 1L;

	/**
	 * Create a ConfigException.
	 * 
	 * @param message
	 *            describing the rejected configuration.
	 */
	public ConfigException(String message) {
		// Message-only form. No cause object is attached by this constructor.
		super(message);
	}

	/**
	 * Create a ConfigException.
	 * 
	 */
	public ConfigException() {
	}
}
