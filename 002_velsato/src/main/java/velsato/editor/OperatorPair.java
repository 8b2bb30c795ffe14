package velsato.editor;

/**
 * Holds two operands that the setters never leave null.
 */
public final class OperatorPair extends BaseType
{
	public ObixContract first;

	public ObixContract second;

	public final String getTypeName()
	{
		return "op";
	}

	public final void setFirst(ObixContract first)
	{
		// A null argument is replaced by ObixContract.DEFAULT. The public fields themselves can
		// still be assigned null directly.
		this.first = first == null ? ObixContract.DEFAULT : first;
	}

	public final void setSecond(ObixContract second)
	{
		this.second = second == null ? ObixContract.DEFAULT : second;
	}

	public OperatorPair()
	{
		this(null, null, null);
	}

	private OperatorPair(String connection, ObixContract left, ObixContract right)
	{
		super(connection);
		setFirst(left);
		setSecond(right);
	}
}
