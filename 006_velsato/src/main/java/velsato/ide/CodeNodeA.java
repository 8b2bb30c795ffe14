package velsato.ide;

/**
 * The operation <code>iastore</code> (opcode 79).
 */
public final class CodeNodeA extends ConstantItem {
	public CodeNodeA(int offset) {
		super(79, offset);
	}
}
