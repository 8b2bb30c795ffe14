package velsato.ide;

/**
 * The operation <code>iastore</code> (opcode 79).
 */
public final class IastoreInstruction extends ConstantItem {
	public IastoreInstruction(int offset) {
		super(79, offset);
	}
}
