package velsato.ide;

/**
 * The operation <code>lstore_1</code> (opcode 64).
 */
public final class Lstore1Instruction extends Bytecode {
	public Lstore1Instruction(int offset) {
		super(64, offset);
	}
}
