package velsato.ide;

/**
 * Constant item with tag 0x88. The no-argument form passes slot -1.
 */
public final class L2iInstruction extends Bytecode {

	public L2iInstruction() {
		this(-1);
	}

	public L2iInstruction(int slot) {
		super(0x88, slot);
	}

}
