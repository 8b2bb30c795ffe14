/*
 * Passes 90 and the given index to Bytecode; without an argument the index is -1.
 */
package velsato.ide;

public final class DupX1Instruction extends Bytecode {

    public DupX1Instruction() {
        this(-1);
    }

    public DupX1Instruction( int index ) {
        super(90, index);
    }

}
