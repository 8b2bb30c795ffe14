package velsato.ide;

public final class Op69 extends ConstantItem
{
    public Op69()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 69) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Op69(final int i)
    {
        super(69, i);
    }
}
