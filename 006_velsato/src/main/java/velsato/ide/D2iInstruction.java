package velsato.ide;

public final class D2iInstruction extends Bytecode
{
    public D2iInstruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 142) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public D2iInstruction(final int i)
    {
        super(142, i);
    }
}
