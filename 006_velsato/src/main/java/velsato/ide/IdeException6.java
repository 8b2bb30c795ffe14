/*
 * Subclass of DeviceException offering a no-argument and a message constructor.
 */
package velsato.ide;

public final class IdeException6 extends DeviceException
{
	private static final long serialVersionUID = 1L;

	public IdeException6()
	{
		super();
	}

	public IdeException6(final String msg)
	{
		super(msg);
	}
}
