package velsato.ide;

public final class Istore0Instruction extends Bytecode
{
	public Istore0Instruction() 
	{
		this(-1);
	}

	/**
	 * The istore_0 opcode is fixed here, and the no-argument form uses index -1.
	 */
	public Istore0Instruction(int index) 
	{
		super(59, index);
	}
}
