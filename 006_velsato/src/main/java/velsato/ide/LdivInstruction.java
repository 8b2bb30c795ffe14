package velsato.ide;

/**
 * The operation <code>ldiv</code> (opcode 109).
 */
public final class LdivInstruction extends ConstantItem {
	public LdivInstruction(int offset) {
		super(109, offset);
	}
}
