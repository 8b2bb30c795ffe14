package velsato.ide;

/**
 * The operation <code>lload_0</code> (opcode 30); the default constructor uses id -1.
 */
public final class Lload0Instruction extends Bytecode  {
    
    public Lload0Instruction() {
        this(-1);
    }
    
    public Lload0Instruction(int id) {
        super(30, id);
    }
    
}
