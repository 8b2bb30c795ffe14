package velsato.ide;

/**
 * Implements the IntOp specific instruction.
 */
public final class IntOpInstruction extends ConstantItem {

    public IntOpInstruction() {
        // The no-argument form stores -1 as the constant value.
        this(-1);
    }

    public IntOpInstruction(int constant) {
        super(129, constant);
    }
}
