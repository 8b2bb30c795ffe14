package velsato.ide;

/**
 * Thrown by the classic linker when a class file cannot be read or checked, for example when a
 * referenced class is not loaded or the file holds no valid class.
 */
public final class ClassFileLoadException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ClassFileLoadException()
	{
		super();
	}

	public ClassFileLoadException(String message)
	{
		super(message);
	}

	public ClassFileLoadException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
