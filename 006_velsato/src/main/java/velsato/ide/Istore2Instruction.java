package velsato.ide;

public final class Istore2Instruction extends Bytecode
{
	public Istore2Instruction() 
	{
		this(-1);
	}

	/**
	 * istore_2 uses a fixed opcode, with -1 as the default index.
	 */
	public Istore2Instruction(int index) 
	{
		super(61, index);
	}
}
