package velsato.ide;

public final class DdivInstruction extends Bytecode
{
    public DdivInstruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 111) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public DdivInstruction(final int i)
    {
        super(111, i);
    }
}
