package velsato.ide;

/**
 * The JVM operation <code>aastore</code> (opcode 83).
 */
public final class AastoreInstruction extends Bytecode
{
	/**
	 * Creates an item without index.
	 */
	public AastoreInstruction()
	{
		// -1 marks an item without an index.
		this(-1);
	}

	/**
	 * Constructor of AastoreInstruction.
	 *
	 * @param index -
	 *                Index of the Value.
	 */
	public AastoreInstruction(int index)
	{
		super(83, index);
	}
}
