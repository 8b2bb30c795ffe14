package velsato.ide;

/**
 * The operation <code>lstore_3</code> (opcode 66).
 */
public final class Lstore3Instruction extends ConstantItem {
	public Lstore3Instruction(int offset) {
		super(66, offset);
	}
}
