package velsato.ide;

/**
 * The operation <code>dstore_2</code> (opcode 73); the default constructor uses id -1.
 */
public final class Dstore2Instruction extends Bytecode  {
    
    public Dstore2Instruction() {
        this(-1);
    }
    
    public Dstore2Instruction(int id) {
        super(73, id);
    }
    
}
