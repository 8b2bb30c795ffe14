package velsato.ide;

/**
 * The operation <code>fcmpg</code> (opcode 150); the default constructor uses id -1.
 */
public final class FcmpgInstruction extends Bytecode  {
    
    public FcmpgInstruction() {
        this(-1);
    }
    
    public FcmpgInstruction(int id) {
        super(150, id);
    }
    
}
