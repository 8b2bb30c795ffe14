package velsato.ide;

public final class Iload3Instruction extends Bytecode
{
	public Iload3Instruction() {
		// Without a size argument, -1 is passed on to Bytecode.
		this(-1);
	}

	public Iload3Instruction(final int size)
	{
		super(29, size);
	}
}
