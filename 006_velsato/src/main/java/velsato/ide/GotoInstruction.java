package velsato.ide;

/**
 * The operation <code>goto</code> (opcode 167) with its branch target position.
 */
public final class GotoInstruction extends AbstractBindingSlot {
	public GotoInstruction(int offset, int target) {
		super(167, offset, target);
	}
}
