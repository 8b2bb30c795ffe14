package velsato.ide;

/**
 * A pair of int values
 */
public final class IntPair {
    /** the first int value */
    public int first;
    /** the second int value */
    public int second;
    /**
     * The constructor for initial setting the fields of the object.  
     * @param first The first int of this pair.
     * @param second The second int of this pair.
     */
    public IntPair(int first, int second) {
        // Stores both values as given; the fields are public and may be changed later.
        this.first = first;
        this.second = second;
    }
}
