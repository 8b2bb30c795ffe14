package velsato.ide;

public final class Iload0Instruction extends Bytecode
{
	public Iload0Instruction() {
		// Without a size argument, -1 is passed on to Bytecode.
		this(-1);
	}

	public Iload0Instruction(final int size)
	{
		super(26, size);
	}
}
