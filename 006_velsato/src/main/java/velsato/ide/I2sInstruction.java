package velsato.ide;

/**
 * Bytecode instruction with opcode 147.
 */
public final class I2sInstruction extends Bytecode {
    /**
     * standard constructor
     */
    public I2sInstruction() {
        // -1 is the operand when no default address is given.
        this(-1);
    }

    /**
     * standard constructor
     * @param defaultAddress operand value
     */
    public I2sInstruction(final int defaultAddress) {
        // 147 is this instruction's opcode.
        super(147, defaultAddress);
    }
}
