/*
 * Bytecode entry with the fixed code 130; the no-argument form passes index -1.
 */
package velsato.ide;

public final class IxorInstruction extends Bytecode {

    public IxorInstruction() {
        this(-1);
    }

    public IxorInstruction(int index) {
        super(130, index);
    }
}
