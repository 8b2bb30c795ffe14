package velsato.ide;

/**
 * Failure of a linker operation, such as an unresolved reference, an illegal constant or bytecode,
 * or a class file that cannot be written. The message says what went wrong.
 */
public final class LinkException extends Exception
{
	private static final long serialVersionUID = 1L;

	public LinkException(String message)
	{
		super(message);
	}
}
