package velsato.ide;

/**
 * The JVM operation <code>if_icmplt</code> (opcode 161) with its branch target.
 */
public final class IfIcmpLtInstruction extends AbstractBindingSlot
{
    /**
     * Constructs an if_icmplt instruction.
     * @param offset the code offset
     * @param target the position of the branch target
     */
    public IfIcmpLtInstruction(int offset,int target)
    {
    	// Opcode 161; the offset and the target go to the base binding slot.
    	super(161,offset,target);
    }
}
