package velsato.ide;

/**
 * Modelliert ein Konstantenelement mit dem Tag <code>95</code>.
 *
 */
public final class Tag95Element extends ConstantItem
{

    /**
     * Instanziiert ein <code>Tag95Element</code>.
     * 
     * @see ConstantItem#ConstantItem(int, int)
     */
    public Tag95Element()
    {
        this( -1 );
    }
    
    /**
     * Instanziiert ein <code>Tag95Element</code>.
     * 
     * @param constantPoolIndex   Constant-Pool-Index.
     * 
     * @see ConstantItem#ConstantItem(int, int)
     */ 
    public Tag95Element( int constantPoolIndex )
    {
        super( 95, constantPoolIndex );    
    }

}
