package velsato.ide;

/**
 * The operation <code>dstore_0</code> (opcode 71); the default constructor uses id -1.
 */
public final class Dstore0Instruction extends Bytecode  {
    
    public Dstore0Instruction() {
        this(-1);
    }
    
    public Dstore0Instruction(int id) {
        super(71, id);
    }
    
}
