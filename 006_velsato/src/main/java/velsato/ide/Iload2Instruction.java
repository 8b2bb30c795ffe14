package velsato.ide;

public final class Iload2Instruction extends Bytecode
{
	public Iload2Instruction() {
		// Without a size argument, -1 is passed on to Bytecode.
		this(-1);
	}

	public Iload2Instruction(final int size)
	{
		super(28, size);
	}
}
