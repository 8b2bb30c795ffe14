package velsato.ide;

/**
 * The operation <code>dup2</code> (opcode 92).
 */
public final class Dup2Bytecode extends Bytecode {
	public Dup2Bytecode(int offset) {
		super(92, offset);
	}
}
