package velsato.ide;

/**
 * The operation <code>dup2</code> (opcode 92).
 */
public final class Dup2Instruction2 extends ConstantItem {
	public Dup2Instruction2(int offset) {
		super(92, offset);
	}
}
