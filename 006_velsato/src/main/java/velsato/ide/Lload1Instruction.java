package velsato.ide;

/**
 * The operation <code>lload_1</code> (opcode 31); the default constructor uses id -1.
 */
public final class Lload1Instruction extends Bytecode  {
    
    public Lload1Instruction() {
        this(-1);
    }
    
    public Lload1Instruction(int id) {
        super(31, id);
    }
    
}
