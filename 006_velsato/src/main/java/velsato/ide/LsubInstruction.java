/*
 * Bytecode built with constant 101 and a data value; the no-argument constructor passes -1 as
 * data.
 */
package velsato.ide;

public final class LsubInstruction extends Bytecode {
    public LsubInstruction() {
        this(-1);
    }

    public LsubInstruction(int data) {
        super(101, data);
    }
}
