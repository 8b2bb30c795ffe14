package velsato.ide;

/**
 * The operation <code>astore_1</code> (opcode 76); the default constructor uses id -1.
 */
public final class Astore1Instruction extends Bytecode  {
    
    public Astore1Instruction() {
        this(-1);
    }
    
    public Astore1Instruction(int id) {
        super(76, id);
    }
    
}
