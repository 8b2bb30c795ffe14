package velsato.ide;

/**
 * A helper class that records three values.
 */
public final class Triplet {
    
    /**
     * Plain public fields with no checks; all three start at zero.
     */
    public int first, second, third;
}
