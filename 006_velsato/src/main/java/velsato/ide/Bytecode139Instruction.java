package velsato.ide;

/**
 * Bytecode mit dem Opcode 139.
 */
public final class Bytecode139Instruction extends ConstantItem {

    /**
     * Konstruktor
     */
    public Bytecode139Instruction() {
        // Passes -1 as the position when none is given.
        this(-1);
    }


    /**
     * Konstruktor.
     *
     * @param index Index in den Bytes des Programms (position).
     */
    public Bytecode139Instruction(int index) {
        // 0x8B is 139, the opcode in the class name.
        super(0x8B, index);
    }

} /* end of class */
