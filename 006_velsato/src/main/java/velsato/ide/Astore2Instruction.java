package velsato.ide;

/**
 * The operation <code>astore_2</code> (opcode 77); the default constructor uses id -1.
 */
public final class Astore2Instruction extends Bytecode  {
    
    public Astore2Instruction() {
        this(-1);
    }
    
    public Astore2Instruction(int id) {
        super(77, id);
    }
    
}
