package velsato.ide;

/**
 * The operation fstore: a tagged value holding two integers.
 */
public final class FstoreInstruction extends WideEntry
{
    public FstoreInstruction(int p1, int p2)
    {
    	// Every fstore carries tag 56; both values go to TaggedValue unchanged.
    	super(56, p1, p2);
    }
}
