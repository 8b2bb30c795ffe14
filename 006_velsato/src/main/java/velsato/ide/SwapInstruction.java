package velsato.ide;

/**
 * Modelliert ein Konstantenelement mit dem Tag <code>95</code>.
 *
 */
public final class SwapInstruction extends ConstantItem
{

    /**
     * Instanziiert ein <code>SwapInstruction</code>.
     * 
     * @see ConstantItem#ConstantItem(int, int)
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
     * @see ConstantItem#ConstantItem(int, int)
     */ 
    public SwapInstruction( int constantPoolIndex )
    {
        super( 95, constantPoolIndex );    
    }

}
