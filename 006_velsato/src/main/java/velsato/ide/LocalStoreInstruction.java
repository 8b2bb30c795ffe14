package velsato.ide;

/**
 * This class represents the instruction with opcode 0x3C.
 */
public final class LocalStoreInstruction extends ConstantOperandInstruction {
	
    /**
     * Constructor, that creates the instruction object.
     *  
     * @param l       the previous instruction in linked list 
     * @param local   the operand of the instruction
     */	
    private LocalStoreInstruction(Constant l, int local) {
        // 0x3C fits in a byte, so the cast keeps its value; l links to the preceding instruction.
        super((byte)0x3C, l, local);
    }
    
    /**
     * Creates a new instruction object.
     * 
     * @param l		<code>Constant</code> instruction object that stores
     * 				the preceding instructions.
     * @param local	<code>int</code> operand of the instruction.
     * 
     * @return		the new <code>LocalStoreInstruction</code> object.
     */
    public static LocalStoreInstruction create(Constant l, int local) {
        // The constructor is private, so instances come only from this factory.
        return new LocalStoreInstruction(l, local);
    }
    
}
