package velsato.ide;

/**
 * The operation fstore with its local variable index.
 */
public final class FstoreInstruction extends WideEntry
{
    public FstoreInstruction(int p1, int p2)
    {
    	// Every fstore carries opcode 56; both values go to WideEntry unchanged.
    	super(56, p1, p2);
    }
}
