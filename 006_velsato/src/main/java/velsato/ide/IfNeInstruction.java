package velsato.ide;

/**
 * Represents the instruction reference-if-ne.
 */
public final class IfNeInstruction
    extends AbstractBindingSlot
{
    /**
     * Creates an new instance of the velsato.ide.IfNeInstruction class.
     * @param lhs The bound expression left hand side
     * @param rhs The bound expression right hand side
     */
    public IfNeInstruction(int lhs, int rhs)
    {
        // 154 is the JVM opcode value of ifne.
        super(154, lhs, rhs);
    }
}
