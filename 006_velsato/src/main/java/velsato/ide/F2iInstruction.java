package velsato.ide;

/**
 * Bytecode mit dem Opcode 139.
 */
public final class F2iInstruction extends Bytecode {

    /**
     * Konstruktor
     */
    public F2iInstruction() {
        // Passes -1 as the position when none is given.
        this(-1);
    }


    /**
     * Konstruktor.
     *
     * @param index Index in den Bytes des Programms (position).
     */
    public F2iInstruction(int index) {
        // 0x8B is 139, the opcode of f2i.
        super(0x8B, index);
    }

} /* end of class */
