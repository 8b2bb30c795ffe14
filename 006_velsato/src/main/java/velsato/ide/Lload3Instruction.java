package velsato.ide;

/**
 * The operation <code>lload_3</code> (opcode 33); the default constructor uses id -1.
 */
public final class Lload3Instruction extends Bytecode  {
    
    public Lload3Instruction() {
        this(-1);
    }
    
    public Lload3Instruction(int id) {
        super(33, id);
    }
    
}
