package velsato.ide;

public final class Fstore1Instruction extends Bytecode
{
    public Fstore1Instruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 68) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Fstore1Instruction(final int i)
    {
        super(68, i);
    }
}
