package velsato.ide;

/**
 * The operation <code>astore_3</code> (opcode 78); the default constructor uses id -1.
 */
public final class Astore3Instruction extends Bytecode  {
    
    public Astore3Instruction() {
        this(-1);
    }
    
    public Astore3Instruction(int id) {
        super(78, id);
    }
    
}
