package velsato.ide;

/**
 * Modelliert die Operation <code>athrow</code> (Opcode 191).
 *
 */
public final class AthrowInstruction extends Bytecode
{

    /**
     * Instanziiert ein <code>AthrowInstruction</code>.
     * 
     * @see Bytecode#Bytecode(int, int)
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
     * @see Bytecode#Bytecode(int, int)
     */ 
    public AthrowInstruction( int constantPoolIndex )
    {
        // The tag is fixed at 191; only the index varies between instances.
        super( 191, constantPoolIndex );    
    }

}
