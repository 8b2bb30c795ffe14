package velsato.ide;

/**
 * Constant item with code 1. The no-argument form passes index -1.
 */
public final class AconstNullInstruction extends Bytecode {

    public AconstNullInstruction() {
        this(-1);
    }

    public AconstNullInstruction(int index) {
        super(1, index);
    }
}
