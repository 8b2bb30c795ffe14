package velsato.ide;

/**
 * The operation <code>lload_2</code> (opcode 32); the default constructor uses id -1.
 */
public final class Lload2Instruction extends Bytecode  {
    
    public Lload2Instruction() {
        this(-1);
    }
    
    public Lload2Instruction(int id) {
        super(32, id);
    }
    
}
