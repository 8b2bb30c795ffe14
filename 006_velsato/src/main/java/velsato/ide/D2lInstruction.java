package velsato.ide;

public final class D2lInstruction extends Bytecode
{
    public D2lInstruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 143) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public D2lInstruction(final int i)
    {
        super(143, i);
    }
}
