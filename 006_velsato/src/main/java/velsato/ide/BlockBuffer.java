package velsato.ide;

/**
 * An implementation of a device connection that keeps the data of each
 * partition in a memory block.
 * <p>
 * Use {@link BlockBuffer#setHandler(FlashSize)} to set the buffersize.
 */
public final class BlockBuffer implements DeviceConnection
{
	/* fields */

	/**
	 * Buffer for the blocks.
	 */
	private byte[][] blocks;

	/**
	 * Description of the flash.
	 */
	private FlashSize geometry;

	/* methods */
	private byte[] blockFor(ProjectSession application)
	{
		// There is one block per partition, selected by its index. Index and size come from the
		// descriptor given to setHandler, which must be called before any read or write.
		return blocks[application.getKind()];
	}

	/**
	 * @see DeviceConnection#addListener(ModelListener)
	 */
	public final void addListener(ModelListener listener)
	{
		// nothing

	}

	/**
	 * @see DeviceConnection#removeListener(ModelListener)
	 */
	public final void removeListener(ModelListener listener)
	{
		// nothing
	}

	/**
	 * @see DeviceConnection#readBytes(int, int, ProjectSession)
	 */
	public final byte[] readBytes(int offset, int number, ProjectSession application) throws DeviceException
	{
		// compute size
		int size = geometry.getMinor();
		// allocate buffer
		byte[] result = new byte[number * size];
		// Offset and number count units of getMinor() bytes. For example, with minor 256, offset 2
		// and number 3 copy block bytes 512 to 1279.
		byte[] block = blockFor(application);

		// no need to compute direct offset
		System.arraycopy(block, offset * size, result, 0, result.length);

		return result;
	}

	/**
	 * @see DeviceConnection#writeBytes(byte[], int, ProjectSession)
	 */
	public final void writeBytes(byte[] bytes, int offset, ProjectSession application) throws DeviceException
	{
		byte[] block = blockFor(application);

		// The offset counts getMinor() units and the whole array is copied. Data running past the
		// block end throws ArrayIndexOutOfBoundsException.
		System.arraycopy(bytes, 0, block, offset * geometry.getMinor(), bytes.length);
	}

	/**
	 * @see DeviceConnection#setRange(int, int)
	 */
	public final void setRange(int offset, int size)
	{
		// nothing
	}

	/**
	 * @see DeviceConnection#flush()
	 */
	public final void flush()
	{
		// nothing
	}

	/**
	 * This method sets the flash descriptor ( {@link FlashSize}) for the ellements.
	 *
	 * @param description -
	 *                use this description, to build the memory cache.
	 */
	public final void setHandler(FlashSize description)
	{
		// Only the first descriptor takes effect; later calls keep the existing buffer and its
		// contents.
		if (geometry == null)
		{
			geometry = description;
			// allocate block buffer
			blocks = new byte[description.getRevision()][description.getMajor() * description.getMinor()];
		}
	}

	/**
	 * @see DeviceConnection#reset()
	 */
	public final void reset()
	{
		// nothing
	}

}
