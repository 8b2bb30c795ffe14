package velsato.ide;

/**
 * The operation <code>dsub</code> (opcode 103). The no-argument form passes index -1.
 */
public final class DsubInstruction extends Bytecode {

    public DsubInstruction() {
        this(-1);
    }

    public DsubInstruction(int index) {
        super(103, index);
    }
}
