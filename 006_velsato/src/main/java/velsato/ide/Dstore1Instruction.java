package velsato.ide;

/**
 * A constant item fixed at 72; the default constructor uses id -1.
 */
public final class Dstore1Instruction extends Bytecode  {
    
    public Dstore1Instruction() {
        this(-1);
    }
    
    public Dstore1Instruction(int id) {
        super(72, id);
    }
    
}
