package velsato.ide;

public final class Op143 extends ConstantItem
{
    public Op143()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 143) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Op143(final int i)
    {
        super(143, i);
    }
}
