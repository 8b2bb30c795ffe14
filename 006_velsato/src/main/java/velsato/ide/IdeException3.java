package velsato.ide;

/**
 * Thrown by the classic linker when a class file cannot be read or checked, for example when a
 * referenced class is not loaded or the file holds no valid class.
 */
public final class IdeException3 extends Exception
{
	private static final long serialVersionUID = 1L;

	public IdeException3()
	{
		super();
	}

	public IdeException3(String message)
	{
		super(message);
	}

	public IdeException3(String message, Throwable cause)
	{
		super(message, cause);
	}
}
