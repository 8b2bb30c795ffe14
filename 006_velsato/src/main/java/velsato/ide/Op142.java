package velsato.ide;

public final class Op142 extends ConstantItem
{
    public Op142()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 142) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Op142(final int i)
    {
        super(142, i);
    }
}
