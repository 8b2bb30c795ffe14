package velsato.ide;

/**
 * The operation <code>lconst_0</code> (opcode 9).
 */
public final class Opcode9 extends ConstantItem {
	public Opcode9(int offset) {
		super(9, offset);
	}
}
