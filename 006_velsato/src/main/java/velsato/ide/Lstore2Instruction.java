package velsato.ide;

/**
 * The operation <code>lstore_2</code> (opcode 65).
 */
public final class Lstore2Instruction extends Bytecode {
	public Lstore2Instruction(int offset) {
		super(65, offset);
	}
}
