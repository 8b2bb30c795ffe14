/*
 * Bytecode with the fixed tag 96; the no-argument form uses index -1.
 */
package velsato.ide;

public final class IaddInstruction extends Bytecode {

    public IaddInstruction() {
        this(-1);
    }

    public IaddInstruction(int index) {
        super(96, index);
    }
}
