package velsato.ide;

/**
 * Diese Klasse realisiert den Befehl "fadd".
 */
public final class FloatAddInstruction extends Bytecode {
    /**
     * Konstruktor
     */
    public FloatAddInstruction() { this(-1); }
    
    /**
     * Konstruktor
     * 
     * @param mode mode
     */
    public FloatAddInstruction(int mode)
    { super(98,mode); }   
}
