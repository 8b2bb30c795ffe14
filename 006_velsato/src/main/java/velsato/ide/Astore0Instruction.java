package velsato.ide;

/**
 * The operation <code>astore_0</code> (opcode 75); the default constructor uses id -1.
 */
public final class Astore0Instruction extends Bytecode  {
    
    public Astore0Instruction() {
        this(-1);
    }
    
    public Astore0Instruction(int id) {
        super(75, id);
    }
    
}
