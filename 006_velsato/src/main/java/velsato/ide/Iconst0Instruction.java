/*
 * Passes 3 and the given index to Bytecode; without an argument the index is -1.
 */
package velsato.ide;

public final class Iconst0Instruction extends Bytecode {

    public Iconst0Instruction() {
        this(-1);
    }

    public Iconst0Instruction( int index ) {
        super(3, index);
    }

}
