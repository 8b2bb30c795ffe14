package velsato.ide;

/**
 * Modelliert die Operation <code>swap</code> (Opcode 95).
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
