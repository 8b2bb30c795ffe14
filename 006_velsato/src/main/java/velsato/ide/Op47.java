package velsato.ide;

public final class Op47 extends ConstantItem
{
    public Op47()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 47) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Op47(final int i)
    {
        super(47, i);
    }
}
