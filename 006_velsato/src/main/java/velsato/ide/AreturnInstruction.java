/*
 * Bytecode subclass that always passes the fixed value 176 to its parent; the no-argument form
 * passes -1 as the second value.
 */
package velsato.ide;

public final class AreturnInstruction extends Bytecode {
    public AreturnInstruction() {
        this(-1);
    }

    public AreturnInstruction(int code) {
        super(176, code);
    }
}
