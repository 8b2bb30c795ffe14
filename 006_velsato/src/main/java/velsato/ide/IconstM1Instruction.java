package velsato.ide;

/**
 * Represents the instruction iconst_m1.
 */
public final class IconstM1Instruction
    extends Bytecode
{
    /**
     * Creates an new instance of the velsato.ide.IconstM1Instruction class.
     */
    public IconstM1Instruction()
    {
        // The no-argument form uses -1 as the index.
        this(-1);
    }


    /**
     * Creates an new instance of the velsato.ide.IconstM1Instruction class.
     * @param index The index of the instruction
     */
    public IconstM1Instruction(int index)
    {
        // Passes 2 and the slot index to Bytecode.
        super(2, index);
    }
}
