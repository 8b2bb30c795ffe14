package velsato.ide;

/**
 * An instruction with opcode 0x39 and two operands
 */
public final class DstoreInstruction extends WideEntry {
	
    /**
     * Constructor, that creates the instruction object with the given operands.
     *  
     * @param index the first operand
     * @param local the second operand
     */
	public DstoreInstruction(int index, int local) {
		// Opcode 0x39 is fixed; index and local are passed on in this order.
		super(0x39, index, local);
	}
}
