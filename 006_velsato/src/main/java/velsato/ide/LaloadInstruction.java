package velsato.ide;

public final class LaloadInstruction extends Bytecode
{
    public LaloadInstruction()
    {
        // Without an explicit operand, -1 is passed as the operand.
        this(-1);
    }

    /**
     * creates a fresh instance of a Instruction (opcode 47) using the specified
     * operand.
     * @param i The operand for this opcode.
     */
    public LaloadInstruction(final int i)
    {
        super(47, i);
    }
}
