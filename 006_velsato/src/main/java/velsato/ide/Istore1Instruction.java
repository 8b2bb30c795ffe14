package velsato.ide;

public final class Istore1Instruction extends Bytecode
{
	public Istore1Instruction() 
	{
		this(-1);
	}

	/**
	 * istore_1 carries a fixed opcode; without an argument the index is -1.
	 */
	public Istore1Instruction(int index) 
	{
		super(60, index);
	}
}
