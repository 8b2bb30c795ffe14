package velsato.ide;

/**
 * Diese Klasse realisiert ein Kommando, das auf dem Stack
 * explizit eine Double-Konstante anlegt.
 */
public final class DoubleConstantInstruction extends ConstantItem {
    /**
     * Konstruktor
     */
    public DoubleConstantInstruction() { this(-1); }
    
    /**
     * Konstruktor
     * 
     * @param mode mode
     */
    public DoubleConstantInstruction(int mode)
    { super(14,mode);}
}
