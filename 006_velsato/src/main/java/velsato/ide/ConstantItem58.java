package velsato.ide;

/**
 * Baf instruction (opcode 58) with an optional constant pool entry and a 16-bit operand, written
 * like LocalStoreInstruction (opcode 60).
 */
public final class ConstantItem58 extends ConstantOperandInstruction {
	private ConstantItem58(Constant content, int operand) {
		super((byte) 58, content, operand);
	}

	public static ConstantItem58 create(Constant content, int operand) {
		return new ConstantItem58(content, operand);
	}
}
