package velsato.ide;

/**
 * The operation <code>lushr</code> (opcode 125); the default constructor uses id -1.
 */
public final class LushrInstruction extends Bytecode  {
    
    public LushrInstruction() {
        this(-1);
    }
    
    public LushrInstruction(int id) {
        super(125, id);
    }
    
}
