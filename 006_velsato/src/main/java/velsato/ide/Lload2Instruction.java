package velsato.ide;

/**
 * A constant item fixed at 32; the default constructor uses id -1.
 */
public final class Lload2Instruction extends Bytecode  {
    
    public Lload2Instruction() {
        this(-1);
    }
    
    public Lload2Instruction(int id) {
        super(32, id);
    }
    
}
