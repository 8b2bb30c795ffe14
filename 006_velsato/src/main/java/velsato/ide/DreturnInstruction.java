package velsato.ide;

public final class DreturnInstruction extends Bytecode
{
	public DreturnInstruction() 
	{
		this(-1);
	}

	/**
	 * dreturn uses a fixed opcode; the default index is -1.
	 */
	public DreturnInstruction(int index) 
	{
		super(175, index);
	}
}
