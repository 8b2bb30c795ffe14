package velsato.ide;

/** 
 * A {@link PoolIndexInstruction} of kind 178.
 */
public final class GetStaticInstruction extends PoolIndexInstruction{
    
    /**
     * Creates a new <code>GetStaticInstruction</code>.
     * @param argCount
     * @param index
     */
    public GetStaticInstruction( int argCount, int index ) {
        // The kind is fixed at 178. Only argCount and index vary.
        super(178, argCount, index);
    }
}
