package velsato.ide;

/**
 * A code pair: a tagged value holding two integers.
 */
public final class CodePair extends WideEntry
{
    public CodePair(int p1, int p2)
    {
    	// Every code pair carries tag 56; both values go to TaggedValue unchanged.
    	super(56, p1, p2);
    }
}
