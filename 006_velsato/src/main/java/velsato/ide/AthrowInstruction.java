package velsato.ide;

/**
 * Modelliert ein Konstantenelement mit dem Tag <code>191</code>.
 *
 */
public final class AthrowInstruction extends ConstantItem
{

    /**
     * Instanziiert ein <code>AthrowInstruction</code>.
     * 
     * @see ConstantItem#ConstantItem(int, int)
     */
    public AthrowInstruction()
    {
        // Without an argument the constant-pool index is -1.
        this( -1 );
    }
    
    /**
     * Instanziiert ein <code>AthrowInstruction</code>.
     * 
     * @param constantPoolIndex   Constant-Pool-Index.
     * 
     * @see ConstantItem#ConstantItem(int, int)
     */ 
    public AthrowInstruction( int constantPoolIndex )
    {
        // The tag is fixed at 191; only the index varies between instances.
        super( 191, constantPoolIndex );    
    }

}
