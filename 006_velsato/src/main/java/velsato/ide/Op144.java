package velsato.ide;

public final class Op144 extends ConstantItem
{
    public Op144()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 144) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Op144(final int i)
    {
        super(144, i);
    }
}
