package velsato.ide;

public final class Iload0Instruction extends ConstantItem
{
	public Iload0Instruction() {
		// Without a size argument, -1 is passed on to ConstantItem.
		this(-1);
	}

	public Iload0Instruction(final int size)
	{
		super(26, size);
	}
}
