package velsato.ide;

/**
 * The operation <code>anewarray</code> (opcode 189) with the pool index of its class.
 */
public final class AnewarrayInstruction extends PoolIndexInstruction {
	public AnewarrayInstruction(int offset, int index) {
		super(189, offset, index);
	}
}
