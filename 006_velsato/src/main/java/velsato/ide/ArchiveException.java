package velsato.ide;

/**
 * Failure while building or reading a jcar archive, for example an unknown format version, an
 * entry of the wrong version, or a file that cannot be read into an entry.
 */
public final class ArchiveException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ArchiveException(String message)
	{
		super(message);
	}

	public ArchiveException(Throwable cause)
	{
		super(cause);
	}
}
