package velsato.ide;

public final class Iload1Instruction extends Bytecode
{
	public Iload1Instruction() {
		// Without a size argument, -1 is passed on to Bytecode.
		this(-1);
	}

	public Iload1Instruction(final int size)
	{
		super(27, size);
	}
}
