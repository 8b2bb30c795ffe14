package velsato.tools.PictureEdit;

import velsato.util.exception.AbstractDetailedException;

/**
 * Picture exception.
 *
 */
public final class PictureException extends AbstractDetailedException
{
	/**
	 * A fixed serialVersionUID keeps serialized exceptions readable for as long as the class stays
	 * serialization-compatible.
	 */
	private static final long serialVersionUID = -5708757119750807292L;

	/**
	 * Constructs a new exception without detail message or cause.
	 */
	public PictureException()
	{
		super();
	}

	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * 
	 * @param message the detail message
	 * @param cause the cause
	 */
	public PictureException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Constructs a new exception with the specified detail message.
	 * 
	 * @param message the detail message
	 */
	public PictureException(String message)
	{
		super(message);
	}

	/**
	 * Constructs a new exception with the specified cause.
	 * 
	 * @param cause the cause
	 */
	public PictureException(Throwable cause)
	{
		super(cause);
	}
}
