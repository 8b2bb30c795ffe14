package velsato.ide;

public final class DreturnInstruction extends ConstantItem
{
	public DreturnInstruction() 
	{
		this(-1);
	}

	/**
	 * Method references use a fixed type code; the default index is -1.
	 */
	public DreturnInstruction(int index) 
	{
		super(175, index);
	}
}
