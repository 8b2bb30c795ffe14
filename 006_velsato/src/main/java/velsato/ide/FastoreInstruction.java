package velsato.ide;

public final class FastoreInstruction extends Bytecode {
	public FastoreInstruction() {
		// Index -1 is used when no index is supplied.
		this(-1);
	}

	public FastoreInstruction(final int aindex) {
		super(81, aindex);
	}
}
