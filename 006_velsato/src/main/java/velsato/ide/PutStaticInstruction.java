package velsato.ide;

public final class PutStaticInstruction extends PoolIndexInstruction{

    /**
     * Constructor.
     * @param index1 first index
     * @param index2 second index
     */
    public PutStaticInstruction(final int index1, final int index2) {
        // Fixes code 179 and passes both indices through unchanged.
        super(179, index1, index2);
    }
}
