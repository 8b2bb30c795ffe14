package velsato.ide;

/**
 * The operation <code>monitorenter</code> (opcode 194).
 */
public final class MonitorEnterInstruction extends Bytecode {
	public MonitorEnterInstruction(int offset) {
		super(194, offset);
	}
}
