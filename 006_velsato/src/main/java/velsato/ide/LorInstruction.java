package velsato.ide;

/**
 * Implements the lor instruction.
 */
public final class LorInstruction extends Bytecode {

    public LorInstruction() {
        // The no-argument form stores -1 as the constant value.
        this(-1);
    }

    public LorInstruction(int constant) {
        super(129, constant);
    }
}
