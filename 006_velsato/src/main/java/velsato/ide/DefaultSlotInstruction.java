package velsato.ide;

/**
 * Represents the instruction defaultslot.
 */
public final class DefaultSlotInstruction
    extends ConstantItem
{
    /**
     * Creates an new instance of the velsato.ide.DefaultSlotInstruction class.
     */
    public DefaultSlotInstruction()
    {
        // The no-argument form uses -1 as the default slot index.
        this(-1);
    }


    /**
     * Creates an new instance of the velsato.ide.DefaultSlotInstruction class.
     * @param index The index of the default slot
     */
    public DefaultSlotInstruction(int index)
    {
        // Passes 2 and the slot index to ConstantItem.
        super(2, index);
    }
}
