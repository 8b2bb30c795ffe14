package velsato.ide;

/**
 * A constant item fixed at 125; the default constructor uses id -1.
 */
public final class LushrInstruction extends Bytecode  {
    
    public LushrInstruction() {
        this(-1);
    }
    
    public LushrInstruction(int id) {
        super(125, id);
    }
    
}
