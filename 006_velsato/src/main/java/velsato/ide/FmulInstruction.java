package velsato.ide;

public final class FmulInstruction extends Bytecode
{
	public FmulInstruction() {
		this(-1);
	}

	/**
	 * fmul uses its own fixed opcode and default to index -1.
	 */
	public FmulInstruction(int index) {
		super(106, index);
	}
}
