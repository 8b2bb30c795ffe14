package velsato.ide;

/**
 * The operation <code>ior</code> (opcode 128). The no-argument form passes index -1.
 */
public final class IorInstruction extends Bytecode {

    public IorInstruction() {
        this(-1);
    }

    public IorInstruction(int index) {
        super(128, index);
    }
}
