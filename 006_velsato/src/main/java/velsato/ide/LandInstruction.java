/*
 * Bytecode with opcode value 127; the no-argument constructor uses offset -1.
 */
package velsato.ide;

public final class LandInstruction extends Bytecode {
    public LandInstruction() {
        this(-1);
    }

    public LandInstruction(int offset) {
        super(127, offset);
    }
}
