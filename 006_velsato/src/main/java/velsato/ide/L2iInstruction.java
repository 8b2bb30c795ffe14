package velsato.ide;

/**
 * The operation <code>l2i</code> (opcode 0x88). The no-argument form passes slot -1.
 */
public final class L2iInstruction extends Bytecode {

	public L2iInstruction() {
		this(-1);
	}

	public L2iInstruction(int slot) {
		super(0x88, slot);
	}

}
