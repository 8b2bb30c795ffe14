package velsato.editor;

/**
 * Holds two operands that the setters never leave null.
 */
public final class OperatorPair extends BaseType
{
	public Operand first;

	public Operand second;

	public final String getOperationName()
	{
		return "op";
	}

	public final void setFirst(Operand first)
	{
		// A null argument is replaced by Operand.DEFAULT. The public fields themselves can still
		// be assigned null directly.
		this.first = first == null ? Operand.DEFAULT : first;
	}

	public final void setSecond(Operand second)
	{
		this.second = second == null ? Operand.DEFAULT : second;
	}

	public OperatorPair()
	{
		this(null, null, null);
	}

	private OperatorPair(String connection, Operand left, Operand right)
	{
		super(connection);
		setFirst(left);
		setSecond(right);
	}
}
