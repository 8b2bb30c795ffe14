package velsato.ide;

/**
 * Bytecode mit dem Opcode 140.
 */
public final class Bytecode140Instruction extends ConstantItem {

    /**
     * Konstruktor
     */
    public Bytecode140Instruction() {
        // Passes -1 as the position when none is given.
        this(-1);
    }

    /**
     * Konstruktor.
     *
     * @param index Index in den Bytes des Programms (position).
     */
    public Bytecode140Instruction(int index) {
        // 0x8C is 140, the opcode in the class name.
        super(0x8C, index);
    }

} /* end of class */
