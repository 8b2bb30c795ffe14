package velsato.ide;

/**
 * Conditional jump instruction; count and position pass to Instruction3 unchanged.
 */
public final class IfNonNullJump extends AbstractBindingSlot {

    /**
     * Constructor of class IfNonNullJump.
     * 
     * @param count
     *            Instruction count
     * @param position
     *            Instruction position
     */
    public IfNonNullJump(int count, int position) {
        // 199 is the ifnonnull opcode
        super(199, count, position);
    }
}
