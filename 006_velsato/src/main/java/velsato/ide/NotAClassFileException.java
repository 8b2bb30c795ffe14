package velsato.ide;

/**
 * Thrown when a file is not a readable class file, for example when its name does not end in
 * ".class" or its magic number is wrong.
 */
public final class NotAClassFileException extends Exception
{
	private static final long serialVersionUID = 1L;

	public NotAClassFileException()
	{
		super();
	}

	public NotAClassFileException(String message)
	{
		super(message);
	}
}
