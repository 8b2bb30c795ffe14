/*
 * Passes 87 and the given index to Bytecode; without an argument the index is -1.
 */
package velsato.ide;

public final class PopInstruction extends Bytecode {

    public PopInstruction() {
        this(-1);
    }

    public PopInstruction( int index ) {
        super(87, index);
    }

}
