package velsato.ide;

/**
 * Modelliert ein Konstantenelement mit dem Tag <code>95</code>.
 *
 */
public final class SwapInstruction extends Bytecode
{

    /**
     * Instanziiert ein <code>SwapInstruction</code>.
     * 
     * @see Bytecode#Bytecode(int, int)
     */
    public SwapInstruction()
    {
        this( -1 );
    }
    
    /**
     * Instanziiert ein <code>SwapInstruction</code>.
     * 
     * @param constantPoolIndex   Constant-Pool-Index.
     * 
     * @see Bytecode#Bytecode(int, int)
     */ 
    public SwapInstruction( int constantPoolIndex )
    {
        super( 95, constantPoolIndex );    
    }

}
