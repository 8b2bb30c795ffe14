package velsato.ide;

/**
 * The operation <code>lastore</code> (opcode 80).
 */
public final class LastoreInstruction extends ConstantItem {
	public LastoreInstruction(int offset) {
		super(80, offset);
	}
}
