package velsato.ide;

/**
 * The operation <code>lstore_0</code> (opcode 63).
 */
public final class Lstore0Instruction extends Bytecode {
	public Lstore0Instruction(int offset) {
		super(63, offset);
	}
}
