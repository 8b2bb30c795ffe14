package velsato.ide;

public final class ImulInstruction extends Bytecode
{
	public ImulInstruction() 
	{
		this(-1);
	}

	/**
	 * Every imul shares one opcode; without an argument the index is -1.
	 */
	public ImulInstruction(int index)
	{
		super(104, index);
	}
}
