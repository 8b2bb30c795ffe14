package velsato.ide;

/**
 * Abstract base that adds nothing to SourceLocator.
 */
public abstract class AbstractNode extends SourceLocator
{
	public AbstractNode()
	{
		super();
	}
}
