package velsato.ide;

/**
 * The operation <code>aconst_null</code> (opcode 1). The no-argument form passes index -1.
 */
public final class AconstNullInstruction extends Bytecode {

    public AconstNullInstruction() {
        this(-1);
    }

    public AconstNullInstruction(int index) {
        super(1, index);
    }
}
