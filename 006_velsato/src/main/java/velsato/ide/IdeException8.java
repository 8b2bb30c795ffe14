package velsato.ide;

/**
 * Checked exception offering the four usual Exception constructors. It is an IdeException, so
 * the ROM source writer may throw it where ClassWriter declares IdeException.
 */
public class IdeException8 extends IdeException {

	public IdeException8()
	{
		super();
	}

	public IdeException8(String msg)
	{
		super(msg);
	}

	public IdeException8(String string, Throwable t)
	{
		super(string, t);
	}

	public IdeException8(Throwable t)
	{
		super(t);
	}

}
