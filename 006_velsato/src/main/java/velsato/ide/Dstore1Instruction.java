package velsato.ide;

/**
 * The operation <code>dstore_1</code> (opcode 72); the default constructor uses id -1.
 */
public final class Dstore1Instruction extends Bytecode  {
    
    public Dstore1Instruction() {
        this(-1);
    }
    
    public Dstore1Instruction(int id) {
        super(72, id);
    }
    
}
