/*
 * Passes 91 and the given index to Bytecode; without an argument the index is -1.
 */
package velsato.ide;

public final class DupX2Instruction extends Bytecode {

    public DupX2Instruction() {
        this(-1);
    }

    public DupX2Instruction( int index ) {
        super(91, index);
    }

}
