package velsato.ide;

public final class FremInstruction extends Bytecode
{
	public FremInstruction() 
	{
		this(-1);
	}

	/**
	 * The frem opcode is fixed here, and the default index is -1.
	 */
	public FremInstruction(int index) 
	{
		super(114, index);
	}
}
