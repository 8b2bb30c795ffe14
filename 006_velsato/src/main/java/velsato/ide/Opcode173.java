package velsato.ide;

/**
 * The operation <code>lreturn</code> (opcode 173).
 */
public final class Opcode173 extends ConstantItem {
	public Opcode173(int offset) {
		super(173, offset);
	}
}
