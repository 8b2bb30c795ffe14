package velsato.ide;

/**
 * The operation <code>dstore_3</code> (opcode 74); the default constructor uses id -1.
 */
public final class Dstore3Instruction extends Bytecode  {
    
    public Dstore3Instruction() {
        this(-1);
    }
    
    public Dstore3Instruction(int id) {
        super(74, id);
    }
    
}
