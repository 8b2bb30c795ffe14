package velsato.ide;

/**
 * A constant item fixed at 73; the default constructor uses id -1.
 */
public final class Dstore2Instruction extends Bytecode  {
    
    public Dstore2Instruction() {
        this(-1);
    }
    
    public Dstore2Instruction(int id) {
        super(73, id);
    }
    
}
