package velsato.ide;

/**
 * The operation <code>lload</code> (opcode 22) with its local variable index.
 */
public final class LloadInstruction extends WideEntry {
	public LloadInstruction(int offset, int index) {
		super(22, offset, index);
	}
}
