package velsato.ide;

/**
 * The operation <code>ldiv</code> (opcode 109).
 */
public final class Opcode109 extends ConstantItem {
	public Opcode109(int offset) {
		super(109, offset);
	}
}
