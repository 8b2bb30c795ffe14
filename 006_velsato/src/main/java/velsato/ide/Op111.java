package velsato.ide;

public final class Op111 extends ConstantItem
{
    public Op111()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 111) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Op111(final int i)
    {
        super(111, i);
    }
}
