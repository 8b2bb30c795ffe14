package velsato.ide;

/** 
 * A {@link PoolIndexInstruction} of kind 178.
 */
public final class ProtocolFrame extends PoolIndexInstruction{
    
    /**
     * Creates a new <code>ProtocolFrame</code>.
     * @param argCount
     * @param index
     */
    public ProtocolFrame( int argCount, int index ) {
        // The kind is fixed at 178. Only argCount and index vary.
        super(178, argCount, index);
    }
}
