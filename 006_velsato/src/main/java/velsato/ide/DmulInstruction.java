/*
 * Bytecode subclass that always passes the fixed value 107; the no-argument form passes -1.
 */
package velsato.ide;

public final class DmulInstruction extends Bytecode {
    public DmulInstruction() {
        this(-1);
    }

    public DmulInstruction(int type) {
        super(107, type);
    }
}
