package velsato.tools.PictureEdit;

/**
 * Configuration exception.
 *
 */
public final class ConfigException extends PictureEditException
{
	/**
	 * A fixed serial version keeps the serialized form compatible until it is changed
	 * deliberately.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with null as its detail message.
	 */
	public ConfigException() { }

	/**
	 * Constructs a new exception with the specified detail message. 
	 * 
	 * @param msg -- the detail message.
	 */
	public ConfigException(String msg) { super(msg); }
}
