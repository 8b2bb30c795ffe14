package velsato.ide;

public abstract class AbstractObjectFactory extends AttributeInfo {
	public AbstractObjectFactory () {
		super ((byte) 0x23);
	}

//--------------------------------------------------------------------------
// methods
//--------------------------------------------------------------------------
	/**
	 * Create a DataInstruction.
	 *
	 * @param source the data source
	 *
	 * @return the data instruction
	 */
	public static DataInstruction create (BaseDataSource source) {
		return new DataInstruction (source);
	}

	/**
	 * Create a ChunkEncoder.
	 *
	 * @param constant the constant
	 *
	 * @return the chunk encoder
	 */
	public static ChunkEncoder create (Constant constant) {
		return new ChunkEncoder (constant);
	}

	/**
	 * Create a LayoutReference.
	 *
	 * @param successor the constant
	 * @param streamIndex the index
	 *
	 * @return the layout reference
	 */
	public static LayoutReference createWithIndex (Constant successor,
												   int streamIndex) {
		return new LayoutReference (successor, streamIndex);
	}
}
