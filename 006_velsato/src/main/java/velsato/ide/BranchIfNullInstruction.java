package velsato.ide;

/**
 * This class represents the <code>ifnull</code> bytecode.
 */
public final class BranchIfNullInstruction extends AbstractBindingSlot {
	
    /**
     * Constructor.
     * 
     * @param offset1	<code>int</code> that represents the offset.
     * @param offset2	<code>int</code> that represents the offset. The
     * 					two offset halves are assembled to one in the super
     * 					class. 
     */
    public BranchIfNullInstruction(int offset1, int offset2) {
        // 0xC6 is the ifnull opcode; the superclass joins offset1 and offset2 into one branch
        // offset.
        super(0xC6, offset1, offset2);
    }
    
}
