package velsato.ide;

public final class FmulInstruction extends ConstantItem
{
	public FmulInstruction() {
		this(-1);
	}

	/**
	 * Name entries use their own fixed type code and default to index -1.
	 */
	public FmulInstruction(int index) {
		super(106, index);
	}
}
