package velsato.ide;

/**
 * Constant item of type 83 with an optional index.
 */
public final class PacketRequest extends ConstantItem
{
	/**
	 * Creates an item without index.
	 */
	public PacketRequest()
	{
		// -1 marks an item without an index.
		this(-1);
	}

	/**
	 * Constructor of PacketRequest.
	 *
	 * @param index -
	 *                Index of the Value.
	 */
	public PacketRequest(int index)
	{
		super(83, index);
	}
}
