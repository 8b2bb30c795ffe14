package velsato.ide;

/**
 * The operation <code>lconst_0</code> (opcode 9).
 */
public final class Lconst0Instruction extends Bytecode {
	public Lconst0Instruction(int offset) {
		super(9, offset);
	}
}
