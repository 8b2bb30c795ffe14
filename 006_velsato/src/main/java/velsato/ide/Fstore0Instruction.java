package velsato.ide;

public final class Fstore0Instruction extends Bytecode
{
    public Fstore0Instruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 67) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Fstore0Instruction(final int i)
    {
        super(67, i);
    }
}
