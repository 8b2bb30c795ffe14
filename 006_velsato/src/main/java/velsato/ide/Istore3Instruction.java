package velsato.ide;

public final class Istore3Instruction extends ConstantItem
{
	public Istore3Instruction() {
		this(-1);
	}

	/**
	 * Class entries share one fixed type code and default to index -1.
	 */
	public Istore3Instruction(int index) 
	{
		super(62, index);
	}
}
