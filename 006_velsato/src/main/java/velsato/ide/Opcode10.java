package velsato.ide;

/**
 * The operation <code>lconst_1</code> (opcode 10).
 */
public final class Opcode10 extends ConstantItem {
	public Opcode10(int offset) {
		super(10, offset);
	}
}
