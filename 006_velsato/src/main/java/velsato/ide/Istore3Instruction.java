package velsato.ide;

public final class Istore3Instruction extends Bytecode
{
	public Istore3Instruction() {
		this(-1);
	}

	/**
	 * istore_3 has one fixed opcode and defaults to index -1.
	 */
	public Istore3Instruction(int index) 
	{
		super(62, index);
	}
}
