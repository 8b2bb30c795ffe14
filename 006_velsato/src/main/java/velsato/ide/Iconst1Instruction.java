/*
 * Passes 4 and the given index to Bytecode; without an argument the index is -1.
 */
package velsato.ide;

public final class Iconst1Instruction extends Bytecode {

    public Iconst1Instruction() {
        this(-1);
    }

    public Iconst1Instruction( int index ) {
        super(4, index);
    }

}
