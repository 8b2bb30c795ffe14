package velsato.ide;

/**
 * The operation <code>lreturn</code> (opcode 173).
 */
public final class LreturnInstruction extends ConstantItem {
	public LreturnInstruction(int offset) {
		super(173, offset);
	}
}
