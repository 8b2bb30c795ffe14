package velsato.ide;

/**
 * The operation <code>bastore</code> (opcode 84); the default constructor uses id -1.
 */
public final class BastoreInstruction extends Bytecode  {
    
    public BastoreInstruction() {
        this(-1);
    }
    
    public BastoreInstruction(int id) {
        super(84, id);
    }
    
}
