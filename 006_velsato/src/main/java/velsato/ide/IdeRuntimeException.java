/*
 * Final DetailedIdeException type whose no-arg and message constructors only call the superclass.
 */
package velsato.ide;

public final class IdeRuntimeException extends DetailedIdeException
{
  private static final long serialVersionUID = 1L;

public IdeRuntimeException()
{
	super();
}

	/**
	 * @param s
	 *            String
	 */
	public IdeRuntimeException(final String s)
	{
		super(s);
	}
}
