package velsato.ide;

/**
 * The operation <code>lconst_1</code> (opcode 10).
 */
public final class Lconst1Instruction extends Bytecode {
	public Lconst1Instruction(int offset) {
		super(10, offset);
	}
}
