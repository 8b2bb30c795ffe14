/*
 * Defines the LMUL instruction as a Bytecode subclass whose constructors always pass the fixed
 * value 105 to the superclass.
 */
package velsato.ide;

// LMUL : type_constant : multiplication
//-------------------------------------------------------------------------

public final class LmulInstruction extends Bytecode {

    public LmulInstruction() {
        // Without an argument, -1 is passed on as the let value.
        this(-1);
    }

    public LmulInstruction(int let) {
        super(105, let);
    }
}
