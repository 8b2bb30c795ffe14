package velsato.ide;

public final class Fstore2Instruction extends Bytecode
{
    public Fstore2Instruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 69) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public Fstore2Instruction(final int i)
    {
        super(69, i);
    }
}
