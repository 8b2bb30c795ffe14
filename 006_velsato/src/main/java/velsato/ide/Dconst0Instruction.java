package velsato.ide;

/**
 * Diese Klasse realisiert ein Kommando, das auf dem Stack
 * explizit eine Double-Konstante anlegt.
 */
public final class Dconst0Instruction extends Bytecode {
    /**
     * Konstruktor
     */
    public Dconst0Instruction() { this(-1); }
    
    /**
     * Konstruktor
     * 
     * @param mode mode
     */
    public Dconst0Instruction(int mode)
    { super(14,mode);}
}
