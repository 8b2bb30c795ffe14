package velsato.ide;

/**
 * The operation <code>iastore</code> (opcode 79).
 */
public final class IastoreInstruction extends Bytecode {
	public IastoreInstruction(int offset) {
		super(79, offset);
	}
}
