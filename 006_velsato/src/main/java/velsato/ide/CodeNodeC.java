package velsato.ide;

/**
 * The operation <code>arraylength</code> (opcode 190).
 */
public final class CodeNodeC extends ConstantItem {
	public CodeNodeC(int offset) {
		super(190, offset);
	}
}
