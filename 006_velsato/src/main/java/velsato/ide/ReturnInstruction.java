/*
 * Bytecode subclass that always passes the fixed value 177; the no-argument form passes -1.
 */
package velsato.ide;

public final class ReturnInstruction extends Bytecode {
    public ReturnInstruction() {
        this(-1);
    }

    public ReturnInstruction(int type) {
        super(177, type);
    }
}
