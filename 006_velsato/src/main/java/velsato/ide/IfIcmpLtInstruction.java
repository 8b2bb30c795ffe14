package velsato.ide;

/**
 * Binding slot message with opcode 161.
 */
public final class IfIcmpLtInstruction extends AbstractBindingSlot
{
    /**
     * Constructs a port message.
     * @param localVariable the local variable index
     * @param portIndex the port index
     */
    public IfIcmpLtInstruction(int localVariable,int portIndex)
    {
    	// Opcode 161; the local variable and port index go to the base binding slot.
    	super(161,localVariable,portIndex);
    }
}
