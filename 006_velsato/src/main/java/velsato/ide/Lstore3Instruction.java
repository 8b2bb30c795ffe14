package velsato.ide;

/**
 * The operation <code>lstore_3</code> (opcode 66).
 */
public final class Lstore3Instruction extends Bytecode {
	public Lstore3Instruction(int offset) {
		super(66, offset);
	}
}
