package velsato.ide;

/**
 * Modelliert ein Konstantenelement mit dem Tag <code>191</code>.
 *
 */
public final class Tag191Element extends ConstantItem
{

    /**
     * Instanziiert ein <code>Tag191Element</code>.
     * 
     * @see ConstantItem#ConstantItem(int, int)
     */
    public Tag191Element()
    {
        // Without an argument the constant-pool index is -1.
        this( -1 );
    }
    
    /**
     * Instanziiert ein <code>Tag191Element</code>.
     * 
     * @param constantPoolIndex   Constant-Pool-Index.
     * 
     * @see ConstantItem#ConstantItem(int, int)
     */ 
    public Tag191Element( int constantPoolIndex )
    {
        // The tag is fixed at 191; only the index varies between instances.
        super( 191, constantPoolIndex );    
    }

}
