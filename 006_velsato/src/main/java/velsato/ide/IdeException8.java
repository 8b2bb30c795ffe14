package velsato.ide;

/**
 * Checked exception offering the four usual Exception constructors.
 */
public class IdeException8 extends Exception {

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
