package velsato.ide;

/**
 * The operation <code>ldiv</code> (opcode 109).
 */
public final class LdivInstruction extends Bytecode {
	public LdivInstruction(int offset) {
		super(109, offset);
	}
}
