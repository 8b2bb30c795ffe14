package velsato.ide;

/**
 * Bytecode mit dem Opcode 140.
 */
public final class F2lInstruction extends Bytecode {

    /**
     * Konstruktor
     */
    public F2lInstruction() {
        // Passes -1 as the position when none is given.
        this(-1);
    }

    /**
     * Konstruktor.
     *
     * @param index Index in den Bytes des Programms (position).
     */
    public F2lInstruction(int index) {
        // 0x8C is 140, the opcode of f2l.
        super(0x8C, index);
    }

} /* end of class */
