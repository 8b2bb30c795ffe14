package velsato.ide;

/**
 * Baf instruction (opcode 59) with an optional constant pool entry and a 16-bit operand, written
 * like LocalStoreInstruction (opcode 60).
 */
public final class ConstantItem59 extends ConstantOperandInstruction {
	private ConstantItem59(Constant content, int operand) {
		super((byte) 59, content, operand);
	}

	public static ConstantItem59 create(Constant content, int operand) {
		return new ConstantItem59(content, operand);
	}
}
