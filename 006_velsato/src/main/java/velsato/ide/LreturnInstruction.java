package velsato.ide;

/**
 * The operation <code>lreturn</code> (opcode 173).
 */
public final class LreturnInstruction extends Bytecode {
	public LreturnInstruction(int offset) {
		super(173, offset);
	}
}
