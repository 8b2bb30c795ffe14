package velsato.ide;

/**
 * This class represents the instruction with opcode 0xB7.
 */
public final class InvokeSpecialInstruction extends PoolIndexInstruction {
	
    /**
     * Constructor, that creates the instruction object with its two operand
     * bytes.
     *  
     * @param index1 the first operand byte
     * @param index2 the second operand byte
     */
	public InvokeSpecialInstruction(int index1, int index2) {
		// Opcode 0xB7 is fixed; the two operand bytes are passed on in order.
		super(0xB7, index1, index2);
	}

}
