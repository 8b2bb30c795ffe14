package velsato.ide;

public final class ImulInstruction extends ConstantItem
{
	public ImulInstruction() 
	{
		this(-1);
	}

	/**
	 * Every float entry shares one type code; without an argument the index is -1.
	 */
	public ImulInstruction(int index)
	{
		super(104, index);
	}
}
