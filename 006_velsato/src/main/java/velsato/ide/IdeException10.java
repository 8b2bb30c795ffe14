package velsato.ide;

/**
 * Thrown when a file is not a readable class file, for example when its name does not end in
 * ".class" or its magic number is wrong.
 */
public final class IdeException10 extends Exception
{
	private static final long serialVersionUID = 1L;

	public IdeException10()
	{
		super();
	}

	public IdeException10(String message)
	{
		super(message);
	}
}
