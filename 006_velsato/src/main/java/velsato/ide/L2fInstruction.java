package velsato.ide;

/**
 * The operation <code>l2f</code> (opcode 0x89). The no-argument form passes slot -1.
 */
public final class L2fInstruction extends Bytecode {

	public L2fInstruction() {
		this(-1);
	}

	public L2fInstruction(int slot) {
		super(0x89, slot);
	}

}
