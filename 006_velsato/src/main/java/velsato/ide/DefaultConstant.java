package velsato.ide;

/**
 * Bytecode instruction with opcode 147.
 */
public final class DefaultConstant extends ConstantItem {
    /**
     * standard constructor
     */
    public DefaultConstant() {
        // -1 is the operand when no default address is given.
        this(-1);
    }

    /**
     * standard constructor
     * @param defaultAddress operand value
     */
    public DefaultConstant(final int defaultAddress) {
        // 147 is this instruction's opcode.
        super(147, defaultAddress);
    }
}
