package velsato.ide;

/**
 * The operation <code>lastore</code> (opcode 80).
 */
public final class LastoreInstruction extends Bytecode {
	public LastoreInstruction(int offset) {
		super(80, offset);
	}
}
