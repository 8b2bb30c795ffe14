package velsato.ide;

/** 
 * A {@link ReferenceEntry2} of kind 178.
 */
public final class ProtocolFrame extends ReferenceEntry2{
    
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
